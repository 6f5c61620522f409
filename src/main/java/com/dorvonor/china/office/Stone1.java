package com.dorvonor.china.office;

/** The element type of the visit-record screens' stonelist: a Stone. */
public class Stone1 extends Stone {
}
