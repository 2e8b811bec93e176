package com.hihonor.nb.searchmanager.magicclient.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of a caller's changed rows: the ids and their operation (0 create, 1 update, 2 delete).
 * Parcel layout: the operator (int), then the ids (string list).
 */
public class TaskItem implements Parcelable {
    public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
        @Override
        public TaskItem createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, operator first and then ids; changing only
            // one side breaks unparcelling.
            int operator = in.readInt();
            List<String> ids = in.createStringArrayList();
            return new TaskItem(operator, ids);
        }

        @Override
        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };

    private final int operator;

    private final List<String> ids;

    public TaskItem(int operator, List<String> ids) {
        this.operator = operator;
        // Null becomes an empty list, so getIds never returns null and writeStringList always
        // writes a real list.
        this.ids = ids == null ? new ArrayList<>() : ids;
    }

    public int getOperator() {
        return operator;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operator);
        dest.writeStringList(ids);
    }
}
