package com.android.myplex.events;

/** Asks the home screen for the genre/language filter data of the current section. */
public class SectionRequestEvent {
}
