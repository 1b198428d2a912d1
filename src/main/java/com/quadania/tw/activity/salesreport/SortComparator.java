/*
 * Orders StatisticalCollectModel items by patrol count or by patrol-user count, ascending or
 * descending, as set by the sortType given at construction; any other sortType reports every pair
 * as equal.
 */
package com.quadania.tw.activity.salesreport;

import com.quadania.tw.model.StatisticalCollectModel;

import java.util.Comparator;

public class SortComparator implements Comparator<StatisticalCollectModel> {

    public static final int SORT_BY_PATROL_NUMBER_DESC = 1;
    public static final int SORT_BY_PATROL_NUMBER_ASC = 2;
    public static final int SORT_BY_PEOPLE_NUMBER_DESC = 3;
    public static final int SORT_BY_PEOPLE_NUMBER_ASC = 4;

    private int sortType;

    public SortComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(StatisticalCollectModel one, StatisticalCollectModel other) {
        if (sortType == SORT_BY_PATROL_NUMBER_DESC)
            return other.getPatrolNum() - one.getPatrolNum();
        else if (sortType == SORT_BY_PATROL_NUMBER_ASC)
            return one.getPatrolNum() - other.getPatrolNum();
        else if (sortType == SORT_BY_PEOPLE_NUMBER_DESC)
            return other.getPatrolUserNum() - one.getPatrolUserNum();
        else if (sortType == SORT_BY_PEOPLE_NUMBER_ASC)
            return one.getPatrolUserNum() - other.getPatrolUserNum();
        else
            return 0;
    }

}
