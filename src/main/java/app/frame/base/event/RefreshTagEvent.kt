package app.frame.base.event

/** A message was sent to a tag: its send history should be reloaded. */
class RefreshTagEvent
