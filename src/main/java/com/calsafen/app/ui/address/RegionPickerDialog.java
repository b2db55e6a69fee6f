/*
 * Shows a bottom sheet with three lists for a province, city and district hierarchy parsed from a
 * JSON array. setData fills the province list, and selection then cascades: picking a row at one
 * level stores it, highlights it through that level's adapter, rebuilds the next level from the
 * chosen node's children array and auto-selects that level's first entry. The three lists are
 * shared by reference with their adapters, so they are cleared and refilled in place. Confirm
 * reports the codes and the joined names only when all three levels have a selection; both cancel
 * and confirm dismiss the sheet.
 */
package com.calsafen.app.ui.address;

import util.AppLog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionPickerDialog {

    private Context context;
    private BottomSheetDialog dialog;
    private RecyclerView recyclerProvince, recyclerCity, recyclerDistrict;
    private OnRegionSelectedListener listener;
    /**
     * Root array of province objects, each holding regionName, regionCode and a children array of
     * cities; each city nests its districts the same way. The children of districts are never
     * read.
     */
    private JSONArray provincesData;

    /**
     * These list objects go to the adapters in initDialog. They must be mutated, never reassigned,
     * or the adapters would keep showing the old lists.
     */
    private List<RegionItem> provinceList = new ArrayList<>();
    private List<RegionItem> cityList = new ArrayList<>();
    private List<RegionItem> districtList = new ArrayList<>();

    private RegionAdapter provinceAdapter, cityAdapter, districtAdapter;

    /**
     * A value of -1 means nothing has been chosen yet at that level.
     */
    private int selectedProvinceIndex = -1;
    private int selectedCityIndex = -1;
    private int selectedDistrictIndex = -1;

    /**
     * Builds the whole view hierarchy at once, so a usable context is required at construction;
     * the data can come later through setData.
     */
    public RegionPickerDialog(Context context) {
        this.context = context;
        initDialog();
    }

    /**
     * One row at any level. The data field keeps the source JSONObject so the next level's
     * children array can be read from it.
     */
    public static class RegionItem {
        String code;
        String name;
        Object data;
    }

    public interface OnRegionSelectedListener {
        /**
         * The address argument is the three names joined with no separator; for example, names
         * "A", "B" and "C" give "ABC".
         */
        void onRegionSelected(String provinceCode, String cityCode, String districtCode, String address);
        void onCancel();
    }

    public void setOnRegionSelectedListener(OnRegionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the province rows and, through the cascade, auto-selects the first province, its
     * first city and that city's first district. Confirming without any taps therefore reports
     * those three.
     */
    public void setData(JSONArray provincesData) {
        this.provincesData = provincesData;
        loadProvinces();
    }

    private void initDialog() {
        dialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(2131492977, null);
        dialog.setContentView(contentView);

        TextView tvCancel = contentView.findViewById(2131297203);
        TextView tvConfirm = contentView.findViewById(2131297208);
        recyclerProvince = contentView.findViewById(2131297001);
        recyclerCity = contentView.findViewById(2131296999);
        recyclerDistrict = contentView.findViewById(2131297000);

        recyclerProvince.setLayoutManager(new LinearLayoutManager(context));
        recyclerCity.setLayoutManager(new LinearLayoutManager(context));
        recyclerDistrict.setLayoutManager(new LinearLayoutManager(context));

        // Turning off nested scrolling keeps these lists' drags from being dispatched as nested
        // scrolls to the bottom sheet.
        recyclerProvince.setNestedScrollingEnabled(false);
        recyclerCity.setNestedScrollingEnabled(false);
        recyclerDistrict.setNestedScrollingEnabled(false);

        // setMinimumHeight takes pixels, not dp, so the physical minimum size varies with screen
        // density.
        recyclerProvince.setMinimumHeight(300);
        recyclerCity.setMinimumHeight(300);
        recyclerDistrict.setMinimumHeight(300);

        // The type argument (0 province, 1 city, 2 district) decides which select method a tapped
        // row calls.
        provinceAdapter = new RegionAdapter(provinceList, 0);
        cityAdapter = new RegionAdapter(cityList, 1);
        districtAdapter = new RegionAdapter(districtList, 2);

        recyclerProvince.setAdapter(provinceAdapter);
        recyclerCity.setAdapter(cityAdapter);
        recyclerDistrict.setAdapter(districtAdapter);

        tvCancel.setOnClickListener(new RegionPickerClickListener(this, 0));

        tvConfirm.setOnClickListener(new RegionPickerClickListener(this, 1));

        // These are the same three recycler views, looked up again. Touch kinds 0 to 2 map to the
        // matching lockParentScroll method.
        contentView.findViewById(2131297001).setOnTouchListener(new RegionTouchListener(0));

        contentView.findViewById(2131296999).setOnTouchListener(new RegionTouchListener(1));

        contentView.findViewById(2131297000).setOnTouchListener(new RegionTouchListener(2));
    }

    /**
     * Static bridges let RegionPickerClickListener reach the private handlers without holding a
     * listener object of its own.
     */
    public static void onCancelClick(RegionPickerDialog picker, View v) {
        picker.handleCancel(v);
    }

    public static void onConfirmClick(RegionPickerDialog picker, View v) {
        picker.handleConfirm(v);
    }

    private void handleCancel(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dialog.dismiss();
    }

    /**
     * If any level is unset, for example when a province has no cities, the sheet closes without
     * calling either listener method. Callers then receive neither onRegionSelected nor onCancel.
     */
    private void handleConfirm(View v) {
        if (selectedProvince != null && selectedCity != null && selectedDistrict != null) {
            if (listener != null) {
                String fullAddress = selectedProvince.name + selectedCity.name + selectedDistrict.name;
                listener.onRegionSelected(
                        selectedProvince.code,
                        selectedCity.code,
                        selectedDistrict.code,
                        fullAddress
                );
            }
        }
        dialog.dismiss();
    }

    // Keeps the parent from intercepting touches so the list can scroll inside the bottom sheet
    public static boolean lockParentScrollProvince(View v, MotionEvent event) {
        // This runs on every touch event because a ViewGroup clears the disallow flag at the end
        // of each gesture.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the event unconsumed, so the RecyclerView still receives it and
        // scrolls.
        return false;
    }

    /**
     * Works the same way as the province version, for the city list.
     */
    public static boolean lockParentScrollCity(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Works the same way as the province version, for the district list.
     */
    public static boolean lockParentScrollDistrict(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * A null provincesData, a missing key or a non-object entry throws, and the exception is only
     * printed. Rows added before the failure stay in the list, but the adapter is not notified and
     * no province is selected.
     */
    private void loadProvinces() {
        provinceList.clear();
        try {
            for (int i = 0; i < provincesData.length(); i++) {
                JSONObject pObj = provincesData.getJSONObject(i);
                RegionItem item = new RegionItem();
                item.name = pObj.getString("regionName");
                item.code = pObj.getString("regionCode");
                item.data = pObj;
                provinceList.add(item);
            }
            provinceAdapter.notifyDataSetChanged();
            // With an empty array nothing is selected, and the city and district levels keep
            // whatever they currently hold.
            if (!provinceList.isEmpty()) {
                selectProvince(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the city and district state before parsing. A province missing its children key
     * therefore throws before any city is added and leaves both lower levels empty, not showing
     * the previous province's entries.
     */
    private void loadCities() {
        cityList.clear();
        cityAdapter.notifyDataSetChanged();
        // Resetting both selections here is what makes handleConfirm do nothing but dismiss until
        // this province's lower levels are chosen again.
        selectedCity = null;
        selectedDistrict = null;
        districtList.clear();
        districtAdapter.notifyDataSetChanged();
        try {
            JSONObject pObj = (JSONObject) selectedProvince.data;
            JSONArray children = pObj.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject cObj = children.getJSONObject(i);
                RegionItem item = new RegionItem();
                item.name = cObj.getString("regionName");
                item.code = cObj.getString("regionCode");
                item.data = cObj;
                cityList.add(item);
            }
            cityAdapter.notifyDataSetChanged();
            // A province without cities leaves the city and district unset (cleared above).
            if (!cityList.isEmpty()) {
                selectCity(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the district level before reading the chosen city's children, so a confirm needs a
     * district that belongs to the current city.
     */
    private void loadDistricts() {
        districtList.clear();
        districtAdapter.notifyDataSetChanged();
        selectedDistrict = null;
        try {
            JSONObject cObj = (JSONObject) selectedCity.data;
            JSONArray children = cObj.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject dObj = children.getJSONObject(i);
                RegionItem item = new RegionItem();
                item.name = dObj.getString("regionName");
                item.code = dObj.getString("regionCode");
                item.data = dObj;
                districtList.add(item);
            }
            districtAdapter.notifyDataSetChanged();
            if (!districtList.isEmpty()) {
                selectDistrict(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RegionItem selectedProvince;
    private RegionItem selectedCity;
    private RegionItem selectedDistrict;

    /**
     * The position must be a valid index into provinceList, or get throws. For example, tapping
     * position 2 stores that province, moves the highlight to row 2, rebuilds the cities and,
     * through selectCity(0), the districts of the first city.
     */
    private void selectProvince(int position) {
        selectedProvinceIndex = position;
        selectedProvince = provinceList.get(position);
        provinceAdapter.setSelectedPosition(position);
        loadCities();
    }

    private void selectCity(int position) {
        selectedCityIndex = position;
        selectedCity = cityList.get(position);
        cityAdapter.setSelectedPosition(position);
        loadDistricts();
    }

    /**
     * The district is the last level, so selecting it does not cascade further.
     */
    private void selectDistrict(int position) {
        selectedDistrictIndex = position;
        selectedDistrict = districtList.get(position);
        districtAdapter.setSelectedPosition(position);
    }

    public void show() {
        dialog.show();
    }

    /**
     * An inner class, so handleItemClick can call the dialog's select methods. A type other than
     * 0, 1 or 2 makes taps do nothing.
     */
    public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {
        private List<RegionItem> data;
        private int type;
        private int selectedPosition = -1;

        public RegionAdapter(List<RegionItem> data, int type) {
            this.data = data;
            this.type = type;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = AppLog.h(parent, 2131493065, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RegionItem item = data.get(position);
            holder.tvRegionName.setText(item.name);

            // Both branches set both colors because recycled holders may still carry a previous
            // row's highlight. An unselected row gets a background with alpha 0, which is fully
            // transparent.
            if (position == selectedPosition) {
                holder.tvRegionName.setTextColor(0xFF007AFF);
                holder.tvRegionName.setBackgroundColor(0xFFE3F2FD);
            } else {
                holder.tvRegionName.setTextColor(0xFF333333);
                holder.tvRegionName.setBackgroundColor(0x00000000);
            }

            // The listener carries the holder rather than the bound position, so handleItemClick
            // can read the current position when the tap happens.
            holder.itemView.setOnClickListener(new ItemClickListener(this, 2, holder));
        }

        public void handleItemClick(ViewHolder holder, View view) {
            // Reading the position at click time follows list changes made after binding; it is -1
            // (NO_POSITION) while an update is pending, and such a tap is ignored.
            int position = holder.getAdapterPosition();
            if (position < 0) return;
            if (type == 0) {
                selectProvince(position);
            } else if (type == 1) {
                selectCity(position);
            } else if (type == 2) {
                selectDistrict(position);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Redraws only the old and new rows. Moving from 2 to 5 notifies rows 2 and 5; a first
         * selection from -1 to 0 notifies only row 0.
         */
        public void setSelectedPosition(int position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvRegionName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvRegionName = itemView.findViewById(2131297285);
            }
        }
    }
}
