/*
 * Builds logged-in requests for the member address endpoints (edit, detail, add) and the region
 * list, and turns address JSON back into Address objects. Each public call first gets an AuthInfo
 * from the context. Without one, it reports an error to the callback and sends nothing. With one,
 * it builds a request carrying the access-check and bearer headers and passes it to
 * runInBackground together with two handlers. Outgoing forms come from toParamMap, which encrypts
 * the name and mobile number. parseAddress tries to decrypt the name, mobile number, addressAll
 * and detailAddress, and keeps the raw text whenever decryption gives nothing new or fails.
 */
package address.service;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

import base.BaseActivity;

import com.bumptech.glide.e_2;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.Address;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

public class AddressService {
    public static final MediaType formMediaType;
    /**
     * One client per service instance; runInBackground passes this service into each task it
     * starts.
     */
    public final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Read once when the service is built; every endpoint path, which starts with "/", is appended
     * to it as-is.
     */
    public final String baseUrl = Config.getInstance().getEnvProperty("base.url");

    static {
        MediaType.get("application/json;charset=utf-8");
        formMediaType = MediaType.get(
                "application/x-www-form-urlencoded;charset=utf-8");
    }

    /**
     * TreeMap keeps the keys sorted, so callers that loop over entrySet add form fields
     * alphabetically. Only memberName and telMobile are encrypted; isDefault goes out as decimal
     * text, for example 1 becomes "1".
     */
    public static TreeMap<String,String> toParamMap(Address addr) {
        TreeMap<String,String> m = new TreeMap<>();
        m.put("memberName", CipherUtils.encryptDefault(addr.memberName));
        m.put("telMobile", CipherUtils.encryptDefault(addr.telMobile));
        m.put("provinceCode", addr.provinceCode);
        m.put("cityCode", addr.cityCode);
        m.put("districtCode", addr.districtCode);
        m.put("addressAll", addr.addressAll);
        m.put("detailAddress", addr.detailAddress);
        m.put("isDefault", String.valueOf(addr.isDefault));
        return m;
    }

    /**
     * Missing string keys read as "" and missing ints as 0, so a sparse object still gives a
     * complete Address with no null text fields.
     */
    public static Address parseAddress(JSONObject obj) {
        Address addr = new Address();
        addr.addressId = obj.optInt("addressId");

        // 姓名字段 - 健壮化解密
        String memberName = obj.optString("memberName");
        // A missing or empty name becomes "", never null.
        if (memberName != null && !memberName.isEmpty()) {
            // 检查字符串是否包含特殊字符或是否为纯文本（不需要解密）
            if (memberName.contains("=") || memberName.matches("^[A-Za-z0-9+/]+={0,2}$")) {
                //可能是Base64编码，尝试解密
                try {
                    String decrypted = CipherUtils.decryptDefault(memberName);
                    // A result counts as decrypted only if it is non-empty and differs from the
                    // input; a value that decrypts to itself is treated as plain text.
                    if (decrypted != null && !decrypted.isEmpty() && !decrypted.equals(memberName)) {
                        addr.memberName = decrypted;
                        e_2.o("AddressService", "姓名解密成功");
                    } else {
                        addr.memberName = memberName; // 使用原文
                        e_2.o("AddressService", "姓名不需要解密，使用原文");
                    }
                } catch (Exception e) {
                    //解密失败，使用原文
                    addr.memberName = memberName;
                    e_2.o("AddressService", "姓名解密失败，使用原文");
                }
            } else {
                // 不包含特殊字符，可能是明文
                addr.memberName = memberName;
                e_2.o("AddressService", "姓名不需要解密");
            }
        } else {
            addr.memberName = "";
            e_2.o("AddressService", "姓名为空");
        }

        // telMobile字段
        String telMobile = obj.optString("telMobile");
        // Unlike the name, the mobile number is always run through decryption, with no pattern
        // check first.
        if (telMobile != null && !telMobile.isEmpty()) {
            try {
                String decrypted = CipherUtils.decryptDefault(telMobile);
                if (decrypted != null && !decrypted.isEmpty() && !decrypted.equals(telMobile)) {
                    addr.telMobile = decrypted;
                    e_2.o("AddressService", "手机号解密成功");
                } else {
                    addr.telMobile = telMobile;
                    e_2.o("AddressService", "手机号使用原文");
                }
            } catch (Exception e) {
                addr.telMobile = telMobile;
                e_2.o("AddressService", "手机号解密异常，使用原文");
            }
        } else {
            addr.telMobile = "";
            e_2.o("AddressService", "手机号为空");
        }

        // Region codes are never decrypted; they are copied straight from the JSON.
        addr.provinceCode = obj.optString("provinceCode");
        addr.cityCode = obj.optString("cityCode");
        addr.districtCode = obj.optString("districtCode");

        // addressAll字段
        String addressAll = obj.optString("addressAll");
        if (addressAll != null && !addressAll.isEmpty()) {
            try {
                String decrypted = CipherUtils.decryptDefault(addressAll);
                if (decrypted != null && !decrypted.isEmpty() && !decrypted.equals(addressAll)) {
                    addr.addressAll = decrypted;
                    e_2.o("AddressService", "addressAll 解密成功");
                } else {
                    addr.addressAll = addressAll;
                    e_2.o("AddressService", "addressAll 使用原文");
                }
            } catch (Exception e) {
                addr.addressAll = addressAll;
                e_2.o("AddressService", "addressAll 解密异常，使用原文");
            }
        } else {
            addr.addressAll = "";
            e_2.o("AddressService", "addressAll 为空");
        }

        // detailAddress字段
        String detail = obj.optString("detailAddress");
        // Unchanged or failed decryption keeps the raw text, as toParamMap sends it unencrypted.
        try {
            // There is no empty check here, so "" is also passed to decryption. A null result
            // makes equals throw a NullPointerException, which the catch below turns into the raw
            // text.
            String decDetail = CipherUtils.decryptDefault(detail);
            if (decDetail.equals(detail)) {
                addr.detailAddress = detail;
                e_2.o("AddressService", "详细地址解密失败");
            } else {
                addr.detailAddress = decDetail;
                e_2.o("AddressService", "详细地址解密成功");
            }
        } catch (Exception e) {
            addr.detailAddress = detail;
            Log.e("AddressService", "详细地址解密异常: " + e.getMessage());
        }

        // Missing isDefault reads as 0.
        addr.isDefault = obj.optInt("isDefault");
        return addr;
    }

    /**
     * Starts a new, unpooled thread for every request, so the caller returns before any response
     * arrives.
     */
    public final void runInBackground(final Request req, final ResponseHandler onOk, final AddressResponseHandler onFail) {
        new Thread(new PaymentTask(this, req, onOk, onFail, 0)).start();
    }

    /**
     * Sets the same headers as signed plus the form content type. Its handlers are built with cb
     * and the codes 8 and 9.
     */
    public final void editAddress(BaseActivity a, Address addr, AddressCallback cb) {
        AuthInfo auth = AuthUtils.getAuthInfo(a);
        if (auth == null) { cb.onError("请先登录"); return; }
        String path = "/v3/member/front/memberAddress/edit";
        String accessCheck = CipherUtils.buildAccessCheck(auth.random, path);
        TreeMap<String,String> formParams = toParamMap(addr);
        // The addressId key sorts between addressAll and cityCode, so it is the second form field.
        formParams.put("addressId", String.valueOf(addr.addressId));
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String,String> en : formParams.entrySet()) {
            fb.add(en.getKey(), en.getValue());
        }
        FormBody body = fb.build();
        e_2.o("AddressService", "更新地址请求: url=" + baseUrl + path);
        Request req = new Request.Builder()
                .url(baseUrl + path)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("access-check", accessCheck)
                .header("authorization", "Bearer " + auth.accessToken)
                .header("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                .post(body)
                .build();
        // Both handlers wrap the same callback and differ only in their integer code.
        runInBackground(req, new AddressResponseHandler(cb, 8), new AddressResponseHandler(cb, 9));
    }

    public final void getAddressDetail(Context a, int addressId, AddressCallback cb) {
        AuthInfo auth = AuthUtils.getAuthInfo(a);
        if (auth == null) { cb.onError("请先登录"); return; }
        // As for the list, the access check covers the path together with its query.
        String path = "/v3/member/front/memberAddress/detail?addressId=" + addressId;
        e_2.o("AddressService", "获取地址详情: url=" + baseUrl + path);
        // The success side is an AddressQueryHandler, which is given this service, not the plain
        // response handler the other calls use.
        runInBackground(signed(auth, path).get().build(), new AddressQueryHandler(this, cb, 0), new AddressResponseHandler(cb, 1));
    }

    public final void addAddress(Context a, Address addr, AddressCallback cb) {
        AuthInfo auth = AuthUtils.getAuthInfo(a);
        if (auth == null) { cb.onError("请先登录"); return; }
        String path = "/v3/member/front/memberAddress/add";
        // The same sorted form as editAddress, without addressId.
        FormBody.Builder fb = new FormBody.Builder();
        // Iterating the TreeMap directly keeps the fields in key order.
        for (Map.Entry<String,String> en : toParamMap(addr).entrySet()) {
            fb.add(en.getKey(), en.getValue());
        }
        e_2.o("AddressService", "新增地址请求: url=" + baseUrl + path);
        Request req = signed(auth, path)
                .header("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                .post(fb.build())
                .build();
        runInBackground(req, new AddressResponseHandler(cb, 2), new AddressResponseHandler(cb, 3));
    }

    public final void getRegionList(Context a, AddressCallback cb) {
        AuthInfo auth = AuthUtils.getAuthInfo(a);
        if (auth == null) { cb.onError("请先登录"); return; }
        // A GET with no query; its handler codes are 4 and 5.
        runInBackground(signed(auth, "/v3/system/front/region/list").get().build(),
                new AddressResponseHandler(cb, 4), new AddressResponseHandler(cb, 5));
    }

    /** A request to path on base.url with the login's headers, as the calls above send them. */
    private Request.Builder signed(AuthInfo auth, String path) {
        // The access check is computed from exactly the string appended to baseUrl, so any query
        // string included in path becomes part of it.
        return new Request.Builder()
                .url(baseUrl + path)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("access-check", CipherUtils.buildAccessCheck(auth.random, path))
                .header("authorization", "Bearer " + auth.accessToken);
    }

}
