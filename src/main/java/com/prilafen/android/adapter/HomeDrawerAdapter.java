/*
 * Binds each item of the list to a row, reusing recycled rows and filling in the title and a date
 * line built by TimeUtil. The list is held as given, so changes made through getList show once the
 * adapter is told of them.
 */
package com.prilafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilafen.android.R;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.android.utils.TimeUtil;

import java.util.List;

/**
 * The home drawer's rows: each item's title and its date.
 */
public class HomeDrawerAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewestMorningData> list;

    public HomeDrawerAdapter(Context context, List<NewestMorningData> list) {
        this.context = context;
        this.list = list;
    }

    public List<NewestMorningData> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the items carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its two texts are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_drawer, parent, false);
        }
        NewestMorningData data = list.get(position);
        // The time is parsed once for each part, so "2026-08-03 07:00:00" gives "8月3日 星期一". A time
        // that cannot be parsed throws IllegalArgumentException from TimeUtil.
        String time = data.getTime();
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(TimeUtil.getMonthFromApi(time) + "月"
                + TimeUtil.getDayFromApi(time) + "日 " + TimeUtil.getWeekFromApi(time));
        return convertView;
    }
}
