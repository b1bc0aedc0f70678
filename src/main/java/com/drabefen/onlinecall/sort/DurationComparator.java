package com.drabefen.onlinecall.sort;

import com.drabefen.onlinecall.entity.Conference;

import java.util.Comparator;

/**
 * Orders calls newest first, by their start time.
 */
public class DurationComparator implements Comparator<Conference> {

    @Override
    public int compare(Conference a, Conference b) {
        return Long.compare(Long.parseLong(b.getStartTime()), Long.parseLong(a.getStartTime()));
    }
}
