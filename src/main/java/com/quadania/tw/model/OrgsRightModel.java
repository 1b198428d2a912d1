/*
 * Records which organisation ids a user has rights over: either a blanket flag for all of them or
 * an explicit set of ids, checked through hasRight. The model is Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same order: the id list first, then the flag as 1 or 0.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class OrgsRightModel implements Parcelable {
    private boolean rightAll;
    private Set<String> rightOrgSet;

    public OrgsRightModel() {}

    /**
     * Copies the set into a new HashSet, so later changes to either model's set leave the other
     * alone; a null set stays null.
     */
    public OrgsRightModel(OrgsRightModel model) {
        rightAll = model.isRightAll();
        if (model.getRightOrgSet() != null) {
            rightOrgSet = new HashSet<>(model.getRightOrgSet());
        }
    }

    /**
     * The all flag wins over the set. With the flag off, a null set grants nothing, so
     * hasRight("a") stays false until a set containing "a" is supplied.
     */
    public boolean hasRight(String id) {
        return rightAll ? true : rightOrgSet == null ? false : rightOrgSet.contains(id);
    }

    public OrgsRightModel(boolean rightAll, Set<String> rightOrgSet) {
        this.rightAll = rightAll;
        this.rightOrgSet = rightOrgSet;
    }

    public boolean isRightAll() {
        return rightAll;
    }

    public void setRightAll(boolean rightAll) {
        this.rightAll = rightAll;
    }

    public Set<String> getRightOrgSet() {
        return rightOrgSet;
    }

    public void setRightOrgSet(Set<String> rightOrgSet) {
        this.rightOrgSet = rightOrgSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ArrayList<String> list = new ArrayList<>();
        if (rightOrgSet != null) {
            list.addAll(rightOrgSet);
        }
        dest.writeList(list);
        dest.writeInt(rightAll ? 1 : 0);
    }

    public static final Creator<OrgsRightModel> CREATOR = new Creator<OrgsRightModel>() {
        @Override
        public OrgsRightModel createFromParcel(Parcel source) {
            return new OrgsRightModel(source);
        }

        @Override
        public OrgsRightModel[] newArray(int size) {
            return new OrgsRightModel[size];
        }
    };

    private OrgsRightModel(Parcel source) {
        // After unparcelling the set is never null: a model written with a null set comes back
        // with an empty one.
        rightOrgSet = new HashSet<>();
        ArrayList<String> list = source.readArrayList(String.class.getClassLoader());
        if (list != null) {
            rightOrgSet.addAll(list);
        }
        rightAll = source.readInt() == 1;
    }

    @Override
    public String toString() {
        return "OrgsRightModel{" +
                "rightAll=" + rightAll +
                ", rightOrgSet=" + rightOrgSet +
                '}';
    }
}
