package com.calsafen.stub;

import app.common.CipherUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the back-end stand-in: each member's addresses and the region tree. */
final class AddressApi {

    private AddressApi() {
    }

    /** The region tree: a code of 2 digits is a province, 4 a city of it, 6 a district of that city. */
    private static final String[] REGIONS = {
        "50|重庆市", "5001|重庆市", "500101|万州区", "500103|渝中区", "500105|江北区",
        "51|四川省", "5101|成都市", "510104|锦江区", "510107|武侯区", "5107|绵阳市", "510703|涪城区",
        "53|云南省", "5301|昆明市", "530102|五华区", "530111|官渡区",
        "71|台湾省",
    };

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/member/front/memberAddress/list", AddressApi::list);
        routes.put("GET /v3/member/front/memberAddress/detail", req -> json(find(req.member(), req.param("addressId"))));
        routes.put("POST /v3/member/front/memberAddress/add", AddressApi::save);
        routes.put("POST /v3/member/front/memberAddress/edit", AddressApi::save);
        routes.put("POST /v3/member/front/memberAddress/del", AddressApi::delete);
        routes.put("GET /v3/system/front/region/list", req -> tree(""));
        // The orders' stand-in may serve this too; its own answer then stands.
        routes.putIfAbsent("POST /v3/business/front/orderOperate/updateAddress", AddressApi::orderAddress);
    }

    private static String regionName(String code) {
        for (String r : REGIONS) {
            if (r.startsWith(code + "|")) return r.substring(code.length() + 1);
        }
        return null;
    }

    /** The regions one level under the parent code ("" for the provinces), each with its children. */
    private static JsonArray tree(String parent) {
        JsonArray out = new JsonArray();
        for (String r : REGIONS) {
            String code = r.substring(0, r.indexOf('|'));
            if (code.length() != parent.length() + 2 || !code.startsWith(parent)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("regionCode", code);
            o.addProperty("regionName", regionName(code));
            o.add("children", code.length() < 6 ? tree(code) : new JsonArray());
            out.add(o);
        }
        return out;
    }

    static JsonObject json(Records.Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("addressId", a.addressId);
        o.addProperty("memberName", CipherUtils.encryptDefault(a.memberName));
        o.addProperty("telMobile", CipherUtils.encryptDefault(a.telMobile));
        o.addProperty("provinceCode", a.provinceCode);
        o.addProperty("cityCode", a.cityCode);
        o.addProperty("districtCode", a.districtCode);
        o.addProperty("addressAll", a.areaInfo);
        o.addProperty("detailAddress", a.address);
        o.addProperty("isDefault", a.isDefault ? 1 : 0);
        return o;
    }

    private static Records.Address find(MallState.Member m, String addressId) throws MallServer.ApiError {
        synchronized (MallState.get()) {
            for (Records.Address a : m.addresses) {
                if (String.valueOf(a.addressId).equals(addressId)) return a;
            }
        }
        throw new MallServer.ApiError(255, "地址不存在");
    }

    /** GET list?current&pageSize: the member's addresses in the order they were added. */
    private static JsonElement list(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        int current = Math.max(1, req.intParam("current", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        synchronized (MallState.get()) {
            m.addresses.stream().skip((long) (current - 1) * size).limit(size).forEach(a -> list.add(json(a)));
            JsonObject pagination = new JsonObject();
            pagination.addProperty("current", current);
            pagination.addProperty("pageSize", size);
            pagination.addProperty("total", m.addresses.size());
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("pagination", pagination);
            return data;
        }
    }

    /**
     * POST add, or edit with addressId: name and mobile come encrypted; every field is required, the
     * mobile must be one, and the district must lie in the city and the city in the province. A new
     * default takes the mark from the others.
     */
    private static JsonElement save(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String[] f = new String[7];
        String[] names = {"memberName", "telMobile", "provinceCode", "cityCode", "districtCode", "addressAll", "detailAddress"};
        for (int i = 0; i < names.length; i++) {
            f[i] = req.param(names[i]) == null ? "" : req.param(names[i]).trim();
            if (f[i].isEmpty()) throw new MallServer.ApiError(255, "请填写完整的收货信息");
        }
        f[0] = CipherUtils.decryptDefault(f[0]);
        f[1] = CipherUtils.decryptDefault(f[1]);
        if (!f[1].matches("^1\\d{10}$")) throw new MallServer.ApiError(255, "请输入正确的手机号");
        if (regionName(f[2]) == null || regionName(f[3]) == null || regionName(f[4]) == null
                || f[2].length() != 2 || !f[3].startsWith(f[2]) || f[3].length() != 4 || !f[4].startsWith(f[3]) || f[4].length() != 6) {
            throw new MallServer.ApiError(255, "所在地区有误");
        }
        boolean isDefault = "1".equals(req.param("isDefault"));
        synchronized (MallState.get()) {
            Records.Address a;
            if (req.path.endsWith("/edit")) {
                a = find(m, req.param("addressId"));
            } else {
                a = new Records.Address();
                a.addressId = MallState.get().ids.incrementAndGet();
                m.addresses.add(a);
            }
            a.memberName = f[0];
            a.telMobile = f[1];
            a.provinceCode = f[2];
            a.cityCode = f[3];
            a.districtCode = f[4];
            a.areaInfo = f[5];
            a.address = f[6];
            if (isDefault) m.addresses.forEach(x -> x.isDefault = false);
            a.isDefault = isDefault;
            JsonObject data = new JsonObject();
            data.addProperty("addressId", a.addressId);
            return data;
        }
    }

    /** POST del addressIds (comma-joined): all of them must be the member's. */
    private static JsonElement delete(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            List<Records.Address> gone = new ArrayList<>();
            for (String id : String.valueOf(req.param("addressIds")).split(",")) gone.add(find(m, id.trim()));
            m.addresses.removeAll(gone);
            return null;
        }
    }

    /** POST orderOperate/updateAddress orderSn, addressId: only before the order ships (state 10, 20). */
    private static JsonElement orderAddress(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = m.orders.stream().filter(x -> x.orderSn.equals(req.param("orderSn"))).findFirst()
                    .orElseThrow(() -> new MallServer.ApiError(255, "订单不存在"));
            if (o.orderState != 10 && o.orderState != 20) throw new MallServer.ApiError(255, "订单已发货，不能修改地址");
            o.addressId = find(m, req.param("addressId")).addressId;
            return null;
        }
    }
}
