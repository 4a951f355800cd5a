package com.ixnelin.moment.event

/** The network connectivity changed. */
class NetEvent
