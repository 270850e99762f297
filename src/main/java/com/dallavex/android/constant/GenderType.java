/*
 * Maps the gender strings "male" and "female" to string resource ids through two lists that the
 * static block fills in the same order, so a value and its display text share one index.
 */
package com.dallavex.android.constant;

import com.dallavex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GenderType
 * 性别类型
 */
public final class GenderType {

    // 男
    public static final String MALE = "male";

    // 女
    public static final String FEMALE = "female";

    // 值
    public static final List<String> VALUES = new ArrayList<>();

    // Text资源
    public static final List<Integer> TEXT_RESOURCES = new ArrayList<>();

    static {
        VALUES.add(MALE);
        VALUES.add(FEMALE);

        TEXT_RESOURCES.add(R.string.male);
        TEXT_RESOURCES.add(R.string.female);
    }

    /**
     * 根据值获取Text
     */
    public static int getResTextByValue(String value) {
        // A value matching no entry, null included, ends the loop without a match and falls back
        // to index 0, the male text.
        for (int i = 0; i < VALUES.size(); i++) {
            if (VALUES.get(i).equals(value)) {
                return TEXT_RESOURCES.get(i);
            }
        }
        return TEXT_RESOURCES.get(0);
    }
}
