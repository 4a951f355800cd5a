package com.ixnelin.moment.widget.chatPop;

/** The actions of a message's long-press menu. */
public enum PopType { Delete, DeleteAll, WithDraw, Forward, Collection, Quote, MultipleSelect, AddEmoji }
