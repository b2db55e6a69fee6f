/*
 * Shows the member's saved addresses in a RecyclerView and turns row actions into server calls:
 * set or clear the default, delete, or change an order's shipping address. It can also hand a
 * chosen address id back to the calling page. The activity and AddressAdapter share one list
 * object, mAddresses; the activity fills or edits it and then calls a notify method, while the
 * adapter only renders it and reports taps through OnAddressActionListener. The list, order-update
 * and delete requests built here carry the same header set, an access-check value built from the
 * login's random value and the request path, and a bearer token, and go to
 * AddressService.runInBackground. The page mode is fixed in onCreate from the Intent extras type
 * and orderSn, and the list is reloaded on every onResume.
 */
package com.calsafen.app.ui.address;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import address.service.AddressCallback;
import address.service.AddressQueryHandler;
import address.service.AddressResponseHandler;
import address.service.AddressService;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

import base.BaseActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.google.android.material.button.MaterialButton;
import com.calsafen.app.R;
import com.calsafen.app.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表页。
 *
 * <p>这个页面同时服务多种入口：
 * 仅查看地址、订单页选择收货地址、订单页修改收货地址。
 * 因此它的责任主要有三类：
 * 拉取并展示地址列表、处理地址行为回调、在需要时把结果回传给调用方。
 */
public class AddressListActivity extends BaseActivity {

    private static final String TAG = "AddressListActivity";
    /**
     * Request code passed to startActivityForResult when opening the edit page; the list itself is
     * refreshed by onResume once that page closes.
     */
    private static final int REQUEST_CODE_EDIT_ADDRESS = 1001;

    private RecyclerView mRvAddresses;
    private AddressAdapter mAdapter;
    private LinearLayout mLayoutEmptyState;
    // 当前列表数据直接绑定到适配器，页面只负责更新它。
    private List<Address> mAddresses = new ArrayList<>();
    private AddressService mAddressService;
    /**
     * True when type is "select" or an orderSn extra is present; it drives the selected-card
     * background and the highlight in updateAddressList.
     */
    private boolean mIsSelectMode = false;  // 是否为选择模式
    /**
     * Address to highlight when the list arrives; -1 means none was passed, and is also the Intent
     * default when the extra is missing.
     */
    private int mActiveAddressId = -1;  // 当前选中的地址ID
    private String mSource;
    /**
     * Only the value "select" is compared; any other value, or null, leaves item taps to the
     * order-update branch.
     */
    private String mType;

    /**
     * 初始化标题栏返回、新增按钮、请求字段与列表 Adapter。
     *
     * <p>这里同时决定页面是否处于“选择模式”：
     * 只要 type 是 select，或者订单页传入 orderSn，
     * 用户点击地址后就要回传结果或修改订单地址。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_address_list);

        mAddressService = new AddressService();

        View ivBack = findViewById(R.id.iv_back);
        // The back button and the add button below share one listener class, told apart by the
        // integer passed with the activity.
        ivBack.setOnClickListener(new AddressListClickListener(this, 0));

        mSource = getIntent().getStringExtra("source");
        mType = getIntent().getStringExtra("type");

        mLayoutEmptyState = findViewById(R.id.layout_empty_state);
        mRvAddresses = findViewById(R.id.rv_addresses);
        mRvAddresses.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new AddressAdapter(mAddresses);
        // orderSn is read here only to decide the mode; onItemClick and onUpdateOrderConfirmed
        // read it again from the Intent when they need it.
        String orderSn = getIntent().getStringExtra("orderSn");
        int activeAddressId = getIntent().getIntExtra("activeAddressId", -1);
        this.mActiveAddressId = activeAddressId;
        // Example: type="select" with no orderSn gives select mode; type=null with orderSn="A1"
        // also gives select mode, but taps then go to the order-update branch; both null gives
        // false, and row taps do nothing.
        this.mIsSelectMode = "select".equals(mType) || orderSn != null;
        mAdapter.setSelectMode(mIsSelectMode);
        // 默认状态切换和编辑/删除/条目点击都在这里统一分发，
        // Adapter 只负责发事件，不负责业务处理。
        mAdapter.setOnAddressActionListener(new AddressAdapter.OnAddressActionListener() {
            /**
             * 切换默认地址，交给 {@link #updateDefaultAddress} 处理。
             */
            @Override
            public void onDefaultChanged(final Address address, final int position, final boolean isDefault) {
                updateDefaultAddress(address, position, isDefault);
            }

            /**
             * 编辑地址。
             *
             * <p>把行数据逐项透传给编辑页预填。
             */
            @Override
            public void onEdit(Address address, int position) {
                Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                // 编辑页通过 Intent 预填。
                intent.putExtra("addressId", address.addressId);
                intent.putExtra("memberName", address.memberName);
                intent.putExtra("telMobile", address.telMobile);
                intent.putExtra("provinceCode", address.provinceCode);
                intent.putExtra("cityCode", address.cityCode);
                intent.putExtra("districtCode", address.districtCode);
                intent.putExtra("addressAll", address.addressAll);
                intent.putExtra("detailAddress", address.detailAddress);
                intent.putExtra("isDefault", address.isDefault);
                startActivityForResult(intent, REQUEST_CODE_EDIT_ADDRESS);
            }

            /**
             * 删除地址前先做最小校验。
             *
             * <p>无效的 addressId 直接提示；默认地址不允许直接删除，要求用户先切换默认地址。
             */
            @Override
            public void onDelete(Address address, int position) {
                e_2.o(TAG, "删除按钮点击: addressId=" + address.addressId + ", position=" + position);
                
                // Ids of zero or below are rejected before any dialog is shown, so no delete
                // request is ever sent for them.
                if (address.addressId <= 0) {
                    Toast.makeText(AddressListActivity.this, "无效的地址信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // isDefault is an int flag where 1 means default; a default address is blocked
                // here, so the delete dialog only ever opens for non-default rows.
                if (address.isDefault == 1) {
                    Toast.makeText(AddressListActivity.this, "默认地址不能直接删除，请先设置其他地址为默认", Toast.LENGTH_SHORT).show();
                    return;
                }

                showDeleteConfirmDialog(address, position);
            }

            /**
             * 单击条目时的语义取决于页面模式。
             *
             * <p>选择模式下要把所选地址 id 回传给调用页；
             * 订单页修改地址模式下，则先确认再修改当前订单绑定的收货地址。
             */
            @Override
            public void onItemClick(Address address, int position) {
                // 选择模式下回传选中地址；修改订单模式下则确认后改单，二者共用同一列表。
                if (mIsSelectMode && "select".equals(mType)) {
                    // Marking the row before finishing rebinds its card with the selected
                    // background, though the page closes right after.
                    mAdapter.setSelectedPosition(position);
                    Intent resultIntent = new Intent();
                    // The id is returned as a String extra under "addressId", not as an int, so
                    // the caller must read it with getStringExtra.
                    resultIntent.putExtra("addressId", String.valueOf(address.addressId));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // This branch also runs when type is something other than "select" while
                    // orderSn is present; with no orderSn a tap has no effect.
                    String orderSn = getIntent().getStringExtra("orderSn");
                    if (orderSn != null) {
                        mAdapter.setSelectedPosition(position);
                        showUpdateAddressConfirmDialog(address);
                    }
                }
            }
        });
        // The adapter is attached only after its listener is set, so the first bind already has a
        // listener to report to.
        mRvAddresses.setAdapter(mAdapter);

        // 先显示空状态容器，再触发网络请求；真正数据回来后会再切换显示状态。
        mLayoutEmptyState.setVisibility(View.VISIBLE);
        mRvAddresses.setVisibility(View.GONE);

        View btnAddAddress = findViewById(R.id.btn_add_address);
        btnAddAddress.setOnClickListener(new AddressListClickListener(this, 1));
    }

    /**
     * 页面重新回到前台时刷新地址。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first load and coming back from the edit or add page land here. Refetching the whole
        // list is how saved changes show up. A second load from onCreate could answer late, after
        // the user switched the default, and show the old rows again.
        fetchAddressList();
    }

    /**
     * 发起地址列表请求。
     *
     * <p>固定请求第 1 页、每页 100 条；未登录时直接回调错误。
     */
    private void fetchAddressList() {
        // 地址列表由订单页与地址管理页共用，统一从 memberAddress/list 读取。
        AddressService addressService = mAddressService;
        // Both branches hop to the UI thread because the callback can be invoked from the
        // background thread that runs the request.
        AddressCallback<List<Address>> callback = new AddressCallback<List<Address>>() {
            @Override
            public void onSuccess(List<Address> result) {
                // Each success replaces the whole list rather than merging rows, so rows deleted
                // on the server disappear here too.
                runOnUiThread(() -> updateAddressList(result));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(AddressListActivity.this, error, Toast.LENGTH_SHORT).show();
                    // Only an error text containing this substring closes the page. Any other
                    // error, including the local "请先登录", keeps the rows shown and hides the
                    // "no addresses" state, which only a real empty list shows.
                    if (error.contains("登录已过期")) {
                        finish();
                    } else {
                        mLayoutEmptyState.setVisibility(View.GONE);
                    }
                });
            }
        };
        // Without a login the callback's onError runs at once with a local message, and no request
        // is built.
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            callback.onError("请先登录");
            return;
        }
        // The path passed here, query string included, is the same text appended to baseUrl below;
        // keep the two identical when changing paging.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random,
                "/v3/member/front/memberAddress/list?current=1&pageSize=100");
        // Paging is fixed at page 1 with 100 rows, so a member with more than 100 addresses sees
        // only the first 100.
        String url = addressService.baseUrl + "/v3/member/front/memberAddress/list?current=1&pageSize=100";
        e_2.o("AddressService", "请求地址列表: url=" + url);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        // The request and two handlers wrapping the same callback go to runInBackground; the
        // result reaches this method's callback, not a return value.
        addressService.runInBackground(requestBuilder.build(), new AddressQueryHandler(addressService, callback, 1),
                new AddressResponseHandler(callback, 0));
    }

    /**
     * 更新列表数据并同步空态。
     *
     * <p>选择模式下若传入了 activeAddressId，则高亮对应条目。
     */
    private void updateAddressList(List<Address> list) {
        // mAddresses is cleared and refilled in place instead of being reassigned, because the
        // adapter holds this same list object.
        mAddresses.clear();
        mAddresses.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Empty state and list visibility are exclusive; an empty result shows the empty layout
        // and hides the RecyclerView.
        if (mAddresses.isEmpty()) {
            mLayoutEmptyState.setVisibility(View.VISIBLE);
            mRvAddresses.setVisibility(View.GONE);
        } else {
            mLayoutEmptyState.setVisibility(View.GONE);
            mRvAddresses.setVisibility(View.VISIBLE);
        }
        // Runs after notifyDataSetChanged so the index refers to the new data. Example: ids [3, 7,
        // 9] with active id 7 selects index 1; if 7 is absent nothing is highlighted.
        if (mIsSelectMode && mActiveAddressId != -1) {
            for (int i = 0; i < mAddresses.size(); i++) {
                if (mAddresses.get(i).addressId == mActiveAddressId) {
                    mAdapter.setSelectedPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * 二次确认删除地址。
     *
     * <p>确认框中展示姓名、手机号和地址摘要。
     */
    private void showDeleteConfirmDialog(final Address address, final int position) {
        e_2.o(TAG, "显示删除确认对话框: addressId=" + address.addressId + ", position=" + position);
        
        // Name and phone are passed through CipherUtils.decryptDefault before being shown in the
        // dialog text.
        String name = CipherUtils.decryptDefault(address.memberName);
        String phone = CipherUtils.decryptDefault(address.telMobile);
        // An empty detailAddress adds nothing, so no trailing space is added; otherwise one space
        // separates it from addressAll.
        String addressText = address.addressAll + (address.detailAddress.isEmpty() ? "" : " " + address.detailAddress);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除地址");
        builder.setMessage("确定要删除以下地址吗？\n\n"
                + name + " " + phone + "\n" + addressText);
        // The positive button's listener gets the address, its position and the code 1; the
        // negative button only closes the dialog.
        builder.setPositiveButton("确认删除", new AddressDialogClickListener(this, address, position, 1));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 弹出进度框后执行删除。
     */
    private void deleteAddress(Address address, int position) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在删除...");
        // Non-cancelable, so the user cannot tap Back to dismiss it while the delete is pending;
        // only the delete callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        deleteAddress(address, position, progressDialog);
    }

    /**
     * 确认删除后弹出进度框并执行删除。
     */
    void onDeleteConfirmed(Address address, int position, DialogInterface dialog, int which) {
        e_2.o(TAG, "点击删除确认按钮: addressId=" + address.addressId);
        // Same progress setup as the two-argument deleteAddress; the dialog is passed down so the
        // callback can close it on success or failure.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在删除...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        deleteAddress(address, position, progressDialog);
    }

    /**
     * 订单页选址后更新当前订单收货地址。
     *
     * <p>orderSn 从当前 Intent 读取。
     */
    private void onUpdateOrderConfirmed(Address address, DialogInterface dialog, int which) {
        // orderSn is read again here; if it is absent the confirmation does nothing.
        String orderSn = getIntent().getStringExtra("orderSn");
        if (orderSn != null) {
            updateOrderAddress(orderSn, String.valueOf(address.addressId));
        }
    }

    /**
     * 地址列表适配器。
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        /**
         * 地址页把编辑、删除、设默认和整行点击统一抽象为动作回调。
         */
        public interface OnAddressActionListener {
            /** 切换默认地址。 */
            void onDefaultChanged(Address address, int position, boolean isDefault);
            /** 删除某条地址。 */
            void onDelete(Address address, int position);
            /** 进入编辑页。 */
            void onEdit(Address address, int position);
            /** 整行点击，供选址返回或修改订单地址使用。 */
            void onItemClick(Address address, int position);
        }

        /**
         * Not a copy: it is the activity's mAddresses, so every change the activity makes must be
         * followed by a notify call on this adapter.
         */
        private final List<Address> data;
        OnAddressActionListener actionListener;
        /**
         * Index of the highlighted row, or -1 for none; it is a position, so it is not moved when
         * rows are removed.
         */
        private int selectedPosition = -1;
        /**
         * When false, every row uses the normal background even if selectedPosition is set.
         */
        private boolean isSelectMode = false;

        public AddressAdapter(List<Address> data) {
            this.data = data;
        }

        /**
         * 设置是否处于选址模式。
         *
         * <p>选择模式下被选中的条目使用不同背景，
         * 因此切换模式后直接刷新整个列表。
         */
        public void setSelectMode(boolean isSelectMode) {
            this.isSelectMode = isSelectMode;
            notifyDataSetChanged();
        }

        public void setOnAddressActionListener(OnAddressActionListener listener) {
            this.actionListener = listener;
        }

        /**
         * Rebinds only the old and the new row. Example: moving from 1 to 3 redraws rows 1 and 3;
         * moving from -1 to 2 redraws only row 2.
         */
        public void setSelectedPosition(int position) {
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        @NonNull
        @Override
        public AddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 把单条 Address 绑定到地址卡片视图。
         *
         * <p>这里除了填充展示字段，还要根据当前选择模式和默认状态
         * 统一决定背景、默认标签与切换按钮文案，让同一份视图在不同语义下保持一致。
         */
        @Override
        public void onBindViewHolder(@NonNull AddressAdapter.ViewHolder holder, int position) {
            // Rows are read by index from the shared list, so the list must not change without a
            // matching notify call.
            Address address = data.get(position);

            // Name and phone are shown as stored in the model; only the delete dialog decrypts
            // them.
            holder.tvUserName.setText(address.memberName);
            holder.tvUserPhone.setText(address.telMobile);

            e_2.o("AddressAdapter", "addressId=" + address.addressId);

            String addressAll = address.addressAll;
            String detailAddress = address.detailAddress;

            // Joins the two address parts the same way the delete dialog does: one space, or
            // nothing when detailAddress is empty.
            holder.tvAddressText.setText(addressAll + (detailAddress.isEmpty() ? "" : " " + detailAddress));

            // 每次重新绑定前先清掉旧监听，避免 RecyclerView 复用 ViewHolder 时把同一个 switch
            // 误绑到上一条地址上，导致某一项默认状态变化时错误地回调到另一条地址。
            holder.cbDefault.setOnCheckedChangeListener(null);

            // All three default indicators come from the same flag, so label, checkbox state and
            // button text cannot disagree after a bind.
            holder.tvDefaultLabel.setVisibility(address.isDefault == 1 ? View.VISIBLE : View.GONE);
            holder.cbDefault.setChecked(address.isDefault == 1);
            holder.cbDefault.setText(address.isDefault == 1 ? "取消默认" : "设为默认");

            // The selected background needs both select mode and a matching position; every other
            // row resets to the normal background because views are reused.
            if (isSelectMode && position == selectedPosition) {
                holder.cardContainer.setBackgroundResource(R.drawable.bg_address_item_selected);
            } else {
                holder.cardContainer.setBackgroundResource(R.drawable.bg_address_item_background);
            }

            // Attached only after setChecked above, so binding a row never fires onDefaultChanged
            // and never sends a request by itself.
            holder.cbDefault.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (actionListener != null) {
                    actionListener.onDefaultChanged(address, position, isChecked);
                }
            });

            // Edit, delete and whole-row taps share one listener class, told apart by the codes 0,
            // 1 and 2; each captures this row's address and position.
            holder.btnEdit.setOnClickListener(new AddressItemClickListener(this, address, position, 0));

            holder.btnDelete.setOnClickListener(new AddressItemClickListener(this, address, position, 1));

            holder.itemView.setOnClickListener(new AddressItemClickListener(this, address, position, 2));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardContainer;
            TextView tvUserName;
            TextView tvUserPhone;
            TextView tvAddressText;
            TextView tvDefaultLabel;
            CheckBox cbDefault;
            MaterialButton btnEdit;
            MaterialButton btnDelete;

            public ViewHolder(View view) {
                super(view);
                cardContainer = view.findViewById(R.id.card_address);
                tvUserName = view.findViewById(R.id.tv_user_name);
                tvUserPhone = view.findViewById(R.id.tv_user_phone);
                tvAddressText = view.findViewById(R.id.tv_address_text);
                tvDefaultLabel = view.findViewById(R.id.tv_default_label);
                btnEdit = view.findViewById(R.id.btn_edit);
                btnDelete = view.findViewById(R.id.btn_delete);
                cbDefault = view.findViewById(R.id.cb_default);
            }
        }
    }

    /**
     * 订单修改地址模式下点击条目后，
     * 先弹出确认框，确认后再修改当前订单的收货地址。
     */
    private void showUpdateAddressConfirmDialog(Address address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要更新收货地址吗？");
        builder.setPositiveButton("确认", (dialog, which) -> onUpdateOrderConfirmed(address, dialog, which));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 乐观更新默认地址切换状态。
     *
     * <p>先改本地模型，再请求服务端；成功后清理其他条目的默认态，失败则回滚。
     */
    private void updateDefaultAddress(final Address address, final int position, final boolean isDefault) {
        // The model changes before the request, so the new state shows at once; the callbacks
        // below either spread it to the other rows or undo it.
        address.isDefault = isDefault ? 1 : 0;
        mAddressService.editAddress(this, address, new AddressCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The isDefault value captured at tap time is passed on, so the result step knows
                // whether to clear the other rows.
                runOnUiThread(() -> applyDefaultResult(isDefault, address));
            }

            @Override
            public void onError(String error) {
                // The position captured at bind time is passed so only that row is redrawn after
                // the rollback.
                runOnUiThread(() -> showDefaultError(error, address, isDefault, position));
            }
        });
    }

    /**
     * 应用新的收货地址。
     *
     * <p>这一步修改的是订单资源本身，成功后返回上一页并把结果交还给订单模块。
     */
    private void updateOrderAddress(String orderSn, String addressId) {
        AddressService addressService = mAddressService;
        // The id arrives as the String form of an int, so parsing it back here gives the same
        // number; a non-numeric value would throw NumberFormatException.
        int parsedAddressId = Integer.parseInt(addressId);
        AddressCallback<Boolean> callback = new AddressCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                runOnUiThread(() -> finishWithUpdate());
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showUpdateError(error));
            }
        };
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            callback.onError("请先登录");
            return;
        }
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random,
                "/v3/business/front/orderOperate/updateAddress");
        String url = addressService.baseUrl + "/v3/business/front/orderOperate/updateAddress";
        // orderSn 来自调用方，作为表单参数时需要编码。
        RequestBody requestBody = RequestBody.create("orderSn=" + Uri.encode(orderSn) + "&addressId=" + parsedAddressId,
                AddressService.formMediaType);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        e_2.o("AddressService", "更新订单地址请求: orderSn=" + orderSn + ", addressId=" + parsedAddressId);
        // The request and handlers wrapping this callback go to runInBackground; success closes
        // the page through finishWithUpdate.
        addressService.runInBackground(request, new AddressResponseHandler(callback, 10),
                new AddressResponseHandler(callback, 11));
    }

    /**
     * 修改订单地址失败时提示原因。
     */
    private void showUpdateError(String error) {
        Toast.makeText(AddressListActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 修改订单地址成功后关闭页面。
     *
     * <p>把 `addressUpdated=true` 一并带回给调用页。
     */
    private void finishWithUpdate() {
        Toast.makeText(AddressListActivity.this, "地址修改成功", Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        // The caller reads the boolean extra "addressUpdated"; the result does not carry the
        // address id itself.
        resultIntent.putExtra("addressUpdated", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void deleteAddress(final Address address, final int position, final ProgressDialog progressDialog) {
        // 删除是按 addressId 精确删除，而不是按列表位置删除；position 仅用于删除成功后同步本地列表。
        e_2.o(TAG, "开始删除地址: addressId=" + address.addressId + ", position=" + position);
        AddressService addressService = mAddressService;
        // Only the id is sent; the server deletes by id, and position is kept solely to update the
        // local list afterward.
        int addressId = address.addressId;
        // The callback carries the progress dialog, so every outcome, including the no-login path
        // below, is handled through it.
        AddressCallback<Boolean> callback = new DeleteAddressCallback(address, position, progressDialog);
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            callback.onError("请先登录");
            return;
        }
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, "/v3/member/front/memberAddress/del");
        String url = addressService.baseUrl + "/v3/member/front/memberAddress/del";
        // If building the form or the request throws, the error goes to the same callback, which
        // closes the progress dialog and offers a retry.
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("addressIds", String.valueOf(addressId));
            FormBody formBody = formBuilder.build();
            e_2.o("AddressService", "删除地址请求参数: addressIds=" + addressId);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("accept", "*/*");
            requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
            requestBuilder.addHeader("access-check", accessCheck);
            requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
            requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8");
            requestBuilder.post(formBody);
            Request request = requestBuilder.build();
            e_2.o("AddressService", "删除地址请求: addressId=" + addressId + ", url=" + url);
            addressService.runInBackground(request, new AddressResponseHandler(callback, 6),
                    new AddressResponseHandler(callback, 7));
        } catch (Exception e) {
            // The exception is logged and its message is placed in the error text shown in the
            // retry dialog.
            Log.e("AddressService", "构建删除地址请求失败", e);
            callback.onError("请求构建失败: " + e.getMessage());
        }
    }

    /**
     * Inner class, so it can read mAddresses and mAdapter and show dialogs on the activity; each
     * delete attempt gets its own instance with the row it targets.
     */
    class DeleteAddressCallback implements AddressCallback<Boolean> {
        final Address address;
        final int position;
        final ProgressDialog progressDialog;

        DeleteAddressCallback(Address address, int position, ProgressDialog progressDialog) {
            this.address = address;
            this.position = position;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onSuccess(Boolean result) {
            e_2.o(TAG, "删除地址成功: addressId=" + address.addressId);
            runOnUiThread(() -> {
                // The dialog is closed only when it is still showing, and any exception from
                // dismiss is logged instead of being rethrown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "关闭进度对话框异常", e);
                    }
                }
                
                Toast.makeText(AddressListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // The stored position is trusted only while it is inside the list; outside it, the
                // whole list is fetched again instead.
                if (position >= 0 && position < mAddresses.size()) {
                    mAddresses.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    // Positions after the removed row shift down by one. Example: removing index 2
                    // from 5 rows leaves 4, so rows 2 to 5 are rebound with their new indexes.
                    mAdapter.notifyItemRangeChanged(position, mAddresses.size());
                    if (mAddresses.isEmpty()) {
                        mLayoutEmptyState.setVisibility(View.VISIBLE);
                        mRvAddresses.setVisibility(View.GONE);
                    }
                } else {
                    // Reloading the list avoids removing a wrong row when the stored position no
                    // longer fits the current list.
                    fetchAddressList();
                }
            });
        }

        @Override
        public void onError(String error) {
            Log.e(TAG, "删除地址失败: addressId=" + address.addressId + ", error=" + error);
            // Failure closes the progress dialog and asks whether to retry, with the same address
            // and position.
            runOnUiThread(() -> showRetryDialog(progressDialog, error, address, position));
        }

        /**
         * 删除请求失败后关闭进度框，并提供重新确认删除的入口。
         */
        private void showRetryDialog(ProgressDialog dialog, String error, Address targetAddress, int targetPosition) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "关闭进度对话框异常", e);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
            builder.setTitle("删除失败");
            // The error text from the request or the no-login path is shown above the retry
            // question.
            builder.setMessage(error + "\n\n是否重试？");
            builder.setPositiveButton("重试", new AddressDialogClickListener(this, targetAddress, targetPosition, 0));
            builder.setNegativeButton("取消", null);
            builder.show();
        }

        /**
         * A retry goes back to the delete confirmation rather than straight to the request, so the
         * user confirms again.
         */
        void onAddressDialogClick(Address targetAddress, int targetPosition, DialogInterface retryDialog, int which) {
            showDeleteConfirmDialog(targetAddress, targetPosition);
        }
    }

    /**
     * 默认地址切换成功后的列表收敛。
     *
     * <p>默认地址是互斥态，所以只要目标条目勾选成功，
     * 其余地址都必须同步清回非默认，避免本地列表出现两个默认地址。
     */
    private void applyDefaultResult(boolean isDefault, Address targetAddress) {
        // Only turning a row on clears the others; turning one off leaves every other row as it
        // was, which can leave the list with no default.
        if (isDefault) {
            // 地址默认态属于全列表互斥数据，成功后同步清理本地其他条目，
            // 避免出现两个“默认地址”这类短暂但错误的界面。
            for (Address addr : mAddresses) {
                if (addr.addressId != targetAddress.addressId) {
                    addr.isDefault = 0;
                }
            }
        }
        // The whole list is redrawn because any row may have lost its default flag. Example: ids
        // [4, 6, 8] with 6 set as default sets 4 and 8 to 0 and redraws all three.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 默认地址切换失败时提示原因并回滚本地状态。
     */
    private void showDefaultError(String error, Address targetAddress, boolean isDefault, int position) {
        Toast.makeText(AddressListActivity.this, error, Toast.LENGTH_SHORT).show();
        // 失败后回滚本地默认态。
        targetAddress.isDefault = isDefault ? 0 : 1;
        // Only the tapped row is redrawn; binding it calls setChecked with the restored flag after
        // removing the listener, so the rollback sends no new request.
        mAdapter.notifyItemChanged(position);
    }
}
