/*
 * Form screen that creates a new address or edits an existing one, chosen by the addressId intent
 * extra. onCreate wires the controls, starts a region-list download that is cached in
 * SharedPreferences, and in edit mode requests the stored address, which AddressDetailCallback
 * feeds back through setCurrentAddress and showAddress. The region picker reads that cache, and
 * its selection fills the region code and name fields. saveAddress validates those fields plus the
 * text inputs and sends the address to AddressService with a callback that closes the screen on
 * success.
 */
package com.calsafen.app.ui.address;

import base.BaseActivity;

import address.service.AddressCallback;
import address.service.AddressService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calsafen.app.R;
import com.calsafen.app.model.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity {

    private static final String TAG = "AddressEditActivity";



    private String selectedRegion = "";

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AddressService addressService;

    private List<String> regionNames = new ArrayList<>();

    private List<JSONArray> regionChildren = new ArrayList<>();

    /**
     * Region codes and full name start empty, so saveAddress rejects the form until the picker or
     * a loaded address fills them.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String districtCode = "";
    private String addressAll = "";

    private Address currentAddress;

    private int addressId = -1; // 默认为-1，表示新增模式

    /**
     * These static entry points let the callback classes in this package set the private address
     * field and call the private populateFields.
     */
    public static void setCurrentAddress(AddressEditActivity activity, Address currentAddress) {
        activity.currentAddress = currentAddress;
    }

    public static void showAddress(AddressEditActivity activity, Address address) {
        activity.populateFields(address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        addressService = new AddressService();

        // Without the extra the id stays -1 and the screen opens in add mode; an extra of 42
        // instead loads address 42 and later saves it as an edit.
        addressId = getIntent().getIntExtra("addressId", -1);
        
        // 设置返回按钮点击事件
        findViewById(R.id.btn_back).setOnClickListener(new AddressEditClickListener(this, 0));

        // 设置地区选择点击事件
        LinearLayout layoutRegion = findViewById(R.id.layout_region);
        TextView tvRegion = findViewById(R.id.tv_region_text);
        layoutRegion.setOnClickListener(v -> showRegionPicker(tvRegion));

        // 同样让右侧的文字也能触发
        tvRegion.setOnClickListener(v -> showRegionPicker(tvRegion));

        // 获取地区列表
        fetchRegionList();

        // 设置保存按钮点击事件
        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new AddressEditClickListener(this, 1));

        // 如果是编辑模式，则获取地址详情
        if (addressId != -1) {
            // In edit mode AddressDetailCallback fills the form; add mode keeps the blank layout.
            fetchAddressDetails();
        }
    }

    private void fetchAddressDetails() {
        addressService.getAddressDetail(this, addressId, new AddressDetailCallback(this));
    }

    /**
     * Copies a loaded address into the form and into the region fields that saveAddress checks, so
     * an untouched edit can be saved as is.
     */
    private void populateFields(Address address) {
        EditText etName = findViewById(R.id.et_receiver_name);
        EditText etPhone = findViewById(R.id.et_phone);
        TextView tvRegion = findViewById(R.id.tv_region_text);
        EditText etDetail = findViewById(R.id.et_detail_address);
        Switch swDefault = findViewById(R.id.sw_default_address);

        etName.setText(address.memberName == null ? "" : address.memberName);
        etPhone.setText(address.telMobile == null ? "" : address.telMobile);

        // 设置地区和编码
        this.addressAll = address.addressAll == null ? "" : address.addressAll;
        // A null code from the server is stored as empty, so the isEmpty check in saveAddress
        // reports it as missing.
        this.provinceCode = address.provinceCode == null ? "" : address.provinceCode;
        this.cityCode = address.cityCode == null ? "" : address.cityCode;
        this.districtCode = address.districtCode == null ? "" : address.districtCode;
        tvRegion.setText(this.addressAll);
        etDetail.setText(address.detailAddress);
        // Only a stored value of exactly 1 turns the switch on; 0 or any other value leaves it
        // off.
        swDefault.setChecked(address.isDefault == 1);
    }

    /**
     * Reads the form and rejects it if any required part is blank. Otherwise it builds an Address
     * and calls editAddress when an id is present or addAddress when it is not, each with a
     * callback that closes the screen on success.
     */
    void saveAddress() {
        com.bumptech.glide.e_2.o(TAG, "saveAddress called with addressId: " + addressId);

        EditText etName = findViewById(R.id.et_receiver_name);
        EditText etPhone = findViewById(R.id.et_phone);
        EditText etDetail = findViewById(R.id.et_detail_address);
        Switch swDefault = findViewById(R.id.sw_default_address);

        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String detail = etDetail.getText().toString().trim();
        boolean isChecked = swDefault.isChecked();

        int isDefault = isChecked ? 1 : 0;

        // 验证数据
        if (name.isEmpty() || phone.isEmpty() || this.provinceCode.isEmpty() || this.cityCode.isEmpty() || this.districtCode.isEmpty() || this.addressAll.isEmpty() || detail.isEmpty()) {
            // Trimmed input made only of spaces counts as blank, and a region never picked leaves
            // provinceCode empty; either case stops here before any request is made.
            com.bumptech.glide.e_2.o(TAG, "Validation failed: Missing required fields");
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
            return;
        }

        Address address = new Address();
        address.memberName = name;
        address.telMobile = phone;
        address.provinceCode = this.provinceCode;
        address.cityCode = this.cityCode;
        address.districtCode = this.districtCode;
        address.addressAll = this.addressAll;
        address.detailAddress = detail;
        address.isDefault = isDefault;

        if (addressId != -1) {
            // Only edit mode sets addressId on the request body; a new address is sent without it.
            address.addressId = addressId;
            addressService.editAddress(this, address, new AddressUpdateCallback(this));
        } else {
            // 调用 addAddress API
            addressService.addAddress(this, address, new AddressCreateCallback(this));
        }
    }

    /**
     * Builds the picker from the region list last cached by fetchRegionList. The cache persists
     * across launches, so a list stored earlier is used even if this launch's download failed or
     * has not finished.
     */
    void showRegionPicker(TextView tvRegion) {
        android.content.SharedPreferences sp = getSharedPreferences("region_info", MODE_PRIVATE);
        String json = sp.getString("region_list", null);

        // There is no cache yet, for example on a first launch tapped before the download
        // succeeds.
        if (json == null) {
            Toast.makeText(this, "地区数据未加载", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray dataArray = obj.getJSONArray("data");
            RegionPickerDialog dialog = new RegionPickerDialog(this);
            dialog.setData(dataArray);
            dialog.setOnRegionSelectedListener(new RegionPickerDialog.OnRegionSelectedListener() {
                @Override
                public void onRegionSelected(String pCode, String cCode, String dCode, String fullName) {
                    // The picked codes and name go only into fields; they reach the server when
                    // saveAddress builds the request.
                    AddressEditActivity.this.provinceCode = pCode;
                    AddressEditActivity.this.cityCode = cCode;
                    AddressEditActivity.this.districtCode = dCode;
                    AddressEditActivity.this.addressAll = fullName;
                    tvRegion.setText(fullName);
                }

                @Override
                public void onCancel() {}
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "地区数据解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each success overwrites the cached list. A failure is only logged, so showRegionPicker keeps
     * any list saved before or shows its not-loaded toast.
     */
    private void fetchRegionList() {
        addressService.getRegionList(this, new AddressCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // 将完整的 JSON 对象保存，方便后续 data 字段解析
                getSharedPreferences("region_info", MODE_PRIVATE)
                        .edit()
                        .putString("region_list", data.toString())
                        .apply();
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "获取地区列表失败: " + message);
            }
        });
    }
}
