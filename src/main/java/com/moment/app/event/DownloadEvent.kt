package com.moment.app.event

/** Progress of the APK download: state 1 = running ([progress] 0..1, 1 when the file is complete), 3 = failed. */
class DownloadEvent(val state: Int, val progress: Float = 0f)
