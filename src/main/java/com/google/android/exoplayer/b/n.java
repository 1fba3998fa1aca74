package com.google.android.exoplayer.b;

/** A container of flags and remote variables that Register scans; containers implement it. */
public interface n {
}
