package app.common.core.event

/** The app came back to the foreground. */
class BackgroundEvent
