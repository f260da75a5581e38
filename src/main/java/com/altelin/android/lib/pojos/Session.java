/*
 * Keeps a set of inclusive [start, end] ranges of content covered in a session, together with
 * their total length. Both addMileStone overloads fold new input into mile_stones through a
 * mergeIntervals overload. Each then calls setDuration, which sums getStepLength over every range
 * into total_duration. toString renders both fields with Gson.
 */
package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Comparator;

public class Session {

    /**
     * Each element is a two-item array {start, end} with both ends inclusive; the setter stores
     * the given array itself, and the merge methods can change the inner arrays in place.
     */
    private Long[][] mile_stones; // array containing start and end values of content spanned during the session
    private long total_duration;

    public Session(Long[][] mileStones) {
        this.setMile_stones(mileStones);
        // A null array leaves mile_stones null and total_duration at 0.
        if (mileStones != null) {
            setDuration();
        }
    }

    public Session() {
        // A fresh object always has null mile_stones here, so it starts with an empty array and a
        // total of 0.
        if (this.getMile_stones() == null) {
            setMile_stones(new Long[][]{});
        }
        setTotal_duration(0);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    private void setDuration() {
        long duration = 0L;
        // The total is rebuilt from scratch on every call, so it always matches the current
        // ranges; [[1,3],[5,5]] gives 3 + 1 = 4.
        for (int i = 0; i < getMile_stones().length; i++) {
            duration += getStepLength(getMile_stones()[i]);
        }
        setTotal_duration(duration);
    }

    private long getStepLength(Long interval[]) {
        // Both ends count, so {3, 7} has length 5 and {4, 4} has length 1.
        long length = interval[1] - interval[0] + 1;
        return length;
    }

    public void addMileStone(Long[] interval) {
        this.setMile_stones(mergeIntervals(this.getMile_stones(), interval));
        setDuration();
    }

    public void addMileStone(Long value) {
        this.setMile_stones(mergeIntervals(this.getMile_stones(), value));
        setDuration();
    }

    /**
     * Works in three passes in order. A value already inside a range changes nothing. Otherwise a
     * value one below a range's start, then one above a range's end, stretches the first such
     * range in place. Failing both, a new {val, val} is appended at the end without sorting. With
     * [[5,9]], 4 gives [[4,9]], 10 gives [[5,10]] and 12 gives [[5,9],[12,12]].
     */
    private Long[][] mergeIntervals(Long intervals[][], Long val) {
        boolean isScanPerformed = false;

        for (int i = 0; i < intervals.length; i++) {

            if (val >= intervals[i][0] && val <= intervals[i][1]) {
                isScanPerformed = true;

                break;
            }
        }

        if (!isScanPerformed) {

            for (int i = 0; i < intervals.length; i++) {
                if (intervals[i][0] - val == 1) {
                    intervals[i][0] = val;
                    isScanPerformed = true;

                    break;
                }
            }

            if (!isScanPerformed) {
                for (int i = 0; i < intervals.length; i++) {
                    if (val - intervals[i][1] == 1) {
                        intervals[i][1] = val;
                        isScanPerformed = true;

                        break;
                    }
                }

                if (!isScanPerformed) {
                    Long[][] newIntervals = new Long[intervals.length + 1][];
                    for (int i = 0; i < intervals.length; i++) {
                        newIntervals[i] = intervals[i];
                    }

                    Long[] interval = new Long[]{val, val};

                    newIntervals[intervals.length] = interval;
                    isScanPerformed = true;
                    return newIntervals;

                }
            }
        }

        if (isScanPerformed) {
            return intervals;
        }

        return null;
    }

    /**
     * Appends the new range, sorts by start then end, and sweeps once, folding each range whose
     * start is at or below the last kept end. With [[1,4],[6,8]] plus {3,7}, the sorted order is
     * [1,4],[3,7],[6,8]; 3 ≤ 4 gives [1,7], then 6 ≤ 7 gives [1,8]. Ranges that only touch, like
     * [1,3] and [4,5], stay separate.
     */
    private Long[][] mergeIntervals(Long[][] intervals, Long[] interval) {

        // create a new array
        Long[][] newIntervals = new Long[intervals.length + 1][];
        for (int i = 0; i < intervals.length; i++) {
            newIntervals[i] = intervals[i];
        }

        newIntervals[intervals.length] = interval;

        intervals = newIntervals;

        Arrays.sort(intervals, new Comparator<Long[]>() {
            @Override
            public int compare(Long[] lhs, Long[] rhs) {
                int result;


                if (lhs[0] > rhs[0]) {
                    result = 1;
                } else if (lhs[0] < rhs[0]) {
                    result = -1;
                } else // start values are equal
                {
                    if (lhs[1] > rhs[1]) {
                        result = 1;
                    } else if (lhs[1] < rhs[1]) {
                        result = -1;
                    } else // Mile Stone is same
                    {
                        result = 0;
                    }
                }
                return result;
            }
        });

        Long res[][] = new Long[intervals.length][];
        // The list always holds at least the new range, so index 0 exists even when mile_stones
        // was empty.
        res[0] = intervals[0];
        int lastLongervalIndex = 0;
        for (int i = 1; i < intervals.length; i++) {
            if (intervals[i][0] <= res[lastLongervalIndex][1]) {
                // The kept range's end is written in place; Math.max stops a range that fully
                // holds the next one, such as [1,9] then [2,4], from shrinking.
                res[lastLongervalIndex][1] = Math.max(res[lastLongervalIndex][1], intervals[i][1]);
            } else {
                lastLongervalIndex++;
                res[lastLongervalIndex] = intervals[i];
            }
        }

        // res was sized for the case of no merges; only the lastLongervalIndex + 1 filled slots
        // are copied out.
        Long finalIntervals[][] = new Long[lastLongervalIndex + 1][];

        for (int i = 0; i < lastLongervalIndex + 1; i++) {
            finalIntervals[i] = res[i];
        }

        return finalIntervals;
    }

    public Long[][] getMile_stones() {
        return mile_stones;
    }

    public void setMile_stones(Long[][] mile_stones) {
        this.mile_stones = mile_stones;
    }

    public long getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(long total_duration) {
        this.total_duration = total_duration;
    }

}
