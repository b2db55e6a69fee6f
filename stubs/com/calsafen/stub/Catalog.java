// Part of the back-end stand-in (stubs/): the seeded catalogue the stand-in server answers from.
package com.calsafen.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The catalogue: stores (one decorated), a 3-level category tree, goods with their specs and SKUs,
 * one flash sale, goods comments, hot search words, region categories with banners and each
 * store's inner labels. Built from the compact tables below; held in {@link MallState#catalog}.
 */
public final class Catalog {

    public static final String BASE = "http://127.0.0.1:" + MallServer.PORT;

    public static String image(String name) {
        return BASE + "/images/" + name + ".png";
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static final class Store {
        public long storeId;
        public String name, desc, company, address, business, farmHouse, createTime;
        public int followNumber, orderFinished, ownShop;
        public String service, deliver, description;
        public boolean decorated;
    }

    public static final class Category {
        public int id, pid, grade, sort;
        public String name;
        public final List<Category> children = new ArrayList<>();
    }

    /** A store's own goods label (storeCategory / storeInnerLabelId). */
    public static final class Label {
        public int id, pid;
        public long storeId;
        public String name;
    }

    public static final class Spec {
        public int specId;
        public String name;
        public final List<Integer> valueIds = new ArrayList<>();
        public final List<String> values = new ArrayList<>();
    }

    public static final class Sku {
        public long productId;
        public String specValueIds, specValues, sourceProductId;
        public double price, marketPrice;
        public int stock, sales;
    }

    public static final class Flash {
        public String activityId, name, startTime, endTime;
        public int type = 50, stock, limitBuyNum;
        public double price;
    }

    public static final class Goods {
        public long goodsId, storeId;
        public String name, brief, region, shelfTime;
        public int cat1, cat2, cat3, goodsType, labelId, views, sort;
        public final List<Spec> specs = new ArrayList<>();
        public final List<Sku> skus = new ArrayList<>();
        public final List<String> pics = new ArrayList<>();
        public Flash flash;

        public Sku defaultSku() {
            return skus.get(0);
        }

        public int sales() {
            return skus.stream().filter(s -> s.sourceProductId == null).mapToInt(s -> s.sales).sum();
        }
    }

    public static final class Comment {
        public long commentId, goodsId, memberId;
        public int score;
        public String memberName, content, specValues, reply, createTime;
        public final List<String> images = new ArrayList<>();
    }

    public static final class Region {
        public int id, level;
        public String code, name;
    }

    /** A topic (专题) page of goods, opened from the home page. */
    public static final class Topic {
        public long id;
        public String name;
        public final List<Goods> goods = new ArrayList<>();
    }

    public final List<Store> stores = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Label> labels = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Region> regions = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public String hotWords = "苹果,脐橙,牛肉干,红茶,坚果,葡萄酒";

    // storeId | name | desc | company | address | main business | farm house | follow | finished | own | scores | decorated
    private static final String[] STORES = {
        "1|鲜果时光旗舰店|当季鲜果，产地直发|重庆鲜果时光农业有限公司|重庆市渝中区解放碑路88号|水果、蔬菜|鲜果时光惠农馆|1280|3560|1|4.9,4.8,4.9|1",
        "2|山城农家特产店|山城风味，农家好货|重庆山城农家商贸有限公司|重庆市万州区高笋塘12号|地方特产、休闲零食、茶叶|万州惠农农家院|642|1210|0|4.7,4.6,4.8|0",
        "3|环球优选进口馆|原装进口，品质优选|成都环球优选贸易有限公司|四川省成都市锦江区春熙路6号|进口食品、酒水|成都锦江惠农仓|905|2045|0|4.8,4.7,4.7|0",
    };
    // id | pid | name (grade from the tree)
    private static final String[] CATEGORIES = {
        "1|0|生鲜水果", "11|1|水果", "111|11|苹果", "112|11|柑橘", "12|1|蔬菜", "121|12|叶菜",
        "2|0|地方特产", "21|2|休闲零食", "211|21|坚果", "212|21|肉干", "22|2|茶饮", "221|22|绿茶", "222|22|红茶",
        "3|0|进口食品", "31|3|进口零食", "311|31|饼干", "32|3|进口酒水", "321|32|葡萄酒",
    };
    // id | pid | storeId | name
    private static final String[] LABELS = {
        "101|0|1|当季鲜果", "102|101|1|苹果柑橘", "103|101|1|新鲜蔬菜",
        "201|0|2|山城零食", "202|201|2|坚果肉干", "203|0|2|山城茶饮", "204|203|2|绿茶红茶",
        "301|0|3|进口美食", "302|301|3|饼干零食", "303|301|3|葡萄酒",
    };
    // id | name | brief | storeId | cat3 | region | goodsType | label | price | market | sales | views | shelved days ago | specs
    private static final String[] GOODS = {
        "1|烟台红富士苹果|脆甜多汁，果径80mm+|1|111|5001|0|102|39.9|59.9|1520|9800|30|重量:2.5kg,5kg",
        "2|赣南脐橙|现摘现发，酸甜可口|1|112|5101|0|102|45.8|68|980|7600|10|重量:3kg,5kg;包装:简装,礼盒",
        "3|有机小白菜|农家种植，不打农药|1|121|5002|0|103|12.8|16|430|2100|1|重量:500g,1kg",
        "4|阿克苏冰糖心苹果|冰糖心，甜度高|1|111|5102|0|102|56|79|760|5400|2|重量:2.5kg,5kg",
        "5|麻辣牛肉干|山城风味，麻辣鲜香|2|212|5001|0|202|29.9|39.9|2310|11200|60|口味:麻辣,五香;包装:袋装,罐装",
        "6|原味夏威夷果|奶香浓郁，颗粒饱满|2|211|5002|0|202|35|48|870|4300|45|重量:250g,500g",
        "7|永川秀芽绿茶|明前采摘，清香持久|2|221|5001|0|204|88|128|320|2600|20|重量:100g,250g",
        "8|滇红功夫红茶|蜜香醇厚|2|222|5301|4|204|66|99|210|1800|15|重量:100g,250g",
        "9|北海道白色恋人饼干|进口夹心饼干|3|311|F0101|0|302|68|88|1340|8800|25|规格:12枚,24枚",
        "10|泰国芒果干|香甜软糯|3|311|F0201|0|302|25.9|35|650|3900|8|重量:100g,250g",
        "11|法国波尔多红葡萄酒|干红，单宁柔顺|3|321|F0301|0|303|168|268|190|2400|40|容量:750ml",
        "12|智利赤霞珠干红|果香浓郁，性价比之选|3|321|F0401|0|303|98|158|420|3100|12|容量:750ml,1.5L",
    };
    // goodsId | member | score | content | spec | reply | days ago | image count
    private static final String[] COMMENTS = {
        "1|张**|5|苹果很新鲜，个头大，很甜！|2.5kg|感谢您的支持，欢迎再次光临！|3|2",
        "1|李**|4|味道不错，物流也快。|5kg||5|0",
        "1|王**|3|有几个有点磕碰，整体还行。|2.5kg|抱歉给您带来不便，我们会加强包装。|7|1",
        "1|赵**|1|收到时有坏果。|5kg|非常抱歉，已为您安排补发。|9|1",
        "2|陈**|5|脐橙汁多，孩子很喜欢。|3kg,礼盒||2|1",
        "2|刘**|4|酸甜适中。|5kg,简装||6|0",
        "5|周**|5|麻辣味很正宗，回购了。|麻辣,袋装|谢谢亲的好评！|4|1",
        "5|吴**|2|有点太辣了。|麻辣,罐装||8|0",
        "9|郑**|5|包装精美，送人很合适。|12枚||3|2",
        "11|孙**|4|口感柔顺，性价比高。|750ml||10|0",
    };
    // id | level | code | name
    private static final String[] REGIONS = {
        "1|1|50|重庆", "2|1|51|四川", "3|1|53|云南",
        "4|2|5001|渝中区", "5|2|5002|万州区", "6|2|5101|成都", "7|2|5102|绵阳", "8|2|5301|昆明",
        "9|-5|F01|日本", "10|-5|F02|泰国", "11|-5|F03|法国", "12|-5|F04|智利",
        "13|-4|F0101|北海道", "14|-4|F0201|曼谷", "15|-4|F0301|波尔多", "16|-4|F0401|圣地亚哥",
    };

    // id | name | goodsIds
    private static final String[] TOPICS = {"7|春季专题|1,2,4"};

    public Catalog() {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        for (String row : STORES) {
            String[] f = row.split("\\|");
            Store s = new Store();
            s.storeId = Long.parseLong(f[0]);
            s.name = f[1];
            s.desc = f[2];
            s.company = f[3];
            s.address = f[4];
            s.business = f[5];
            s.farmHouse = f[6];
            s.followNumber = Integer.parseInt(f[7]);
            s.orderFinished = Integer.parseInt(f[8]);
            s.ownShop = Integer.parseInt(f[9]);
            String[] sc = f[10].split(",");
            s.service = sc[0];
            s.deliver = sc[1];
            s.description = sc[2];
            s.decorated = "1".equals(f[11]);
            s.createTime = time(now - 400 * day * s.storeId);
            stores.add(s);
        }
        for (String row : CATEGORIES) {
            String[] f = row.split("\\|");
            Category c = new Category();
            c.id = Integer.parseInt(f[0]);
            c.pid = Integer.parseInt(f[1]);
            c.name = f[2];
            Category parent = category(c.pid);
            c.grade = parent == null ? 1 : parent.grade + 1;
            (parent == null ? categories : parent.children).add(c);
            c.sort = parent == null ? categories.size() : parent.children.size();
        }
        for (String row : LABELS) {
            String[] f = row.split("\\|");
            Label l = new Label();
            l.id = Integer.parseInt(f[0]);
            l.pid = Integer.parseInt(f[1]);
            l.storeId = Long.parseLong(f[2]);
            l.name = f[3];
            labels.add(l);
        }
        int valueId = 1;
        for (String row : GOODS) {
            String[] f = row.split("\\|");
            Goods g = new Goods();
            g.goodsId = Long.parseLong(f[0]);
            g.name = f[1];
            g.brief = f[2];
            g.storeId = Long.parseLong(f[3]);
            g.cat3 = Integer.parseInt(f[4]);
            g.cat2 = category(g.cat3).pid;
            g.cat1 = category(g.cat2).pid;
            g.region = f[5];
            g.goodsType = Integer.parseInt(f[6]);
            g.labelId = Integer.parseInt(f[7]);
            double price = Double.parseDouble(f[8]), market = Double.parseDouble(f[9]);
            int sales = Integer.parseInt(f[10]);
            g.views = Integer.parseInt(f[11]);
            g.shelfTime = time(now - Long.parseLong(f[12]) * day);
            g.sort = goods.size() + 1;
            for (String specRow : f[13].split(";")) {
                Spec spec = new Spec();
                spec.specId = g.specs.size() + 1;
                spec.name = specRow.substring(0, specRow.indexOf(':'));
                for (String v : specRow.substring(specRow.indexOf(':') + 1).split(",")) {
                    spec.valueIds.add(valueId++);
                    spec.values.add(v);
                }
                g.specs.add(spec);
            }
            // One SKU per combination of spec values; each later value of a group costs more.
            List<int[]> combos = new ArrayList<>();
            combos.add(new int[0]);
            for (Spec spec : g.specs) {
                List<int[]> next = new ArrayList<>();
                for (int[] c : combos) {
                    for (int i = 0; i < spec.values.size(); i++) {
                        int[] n = Arrays.copyOf(c, c.length + 1);
                        n[c.length] = i;
                        next.add(n);
                    }
                }
                combos = next;
            }
            for (int[] c : combos) {
                Sku sku = new Sku();
                sku.productId = g.goodsId * 100 + g.skus.size() + 1;
                StringBuilder ids = new StringBuilder(), values = new StringBuilder();
                double factor = 1;
                for (int i = 0; i < c.length; i++) {
                    Spec spec = g.specs.get(i);
                    ids.append(i > 0 ? "," : "").append(spec.valueIds.get(c[i]));
                    values.append(i > 0 ? "," : "").append(spec.values.get(c[i]));
                    factor += c[i] * (i == 0 ? 0.8 : 0.2);
                }
                sku.specValueIds = ids.toString();
                sku.specValues = values.toString();
                sku.price = Math.round(price * factor * 10) / 10.0;
                sku.marketPrice = Math.round(market * factor * 10) / 10.0;
                sku.stock = 20 + (int) ((g.goodsId * 37 + g.skus.size() * 13) % 180);
                sku.sales = sales / combos.size();
                g.skus.add(sku);
            }
            g.pics.add(image("goods" + g.goodsId));
            g.pics.add(image("goods" + g.goodsId + "-2"));
            goods.add(g);
        }
        // The flash sale: goods 1 at a lower price, running from an hour ago for three days; each
        // of its SKUs has an activity SKU pointing back at it (sourceProductId).
        Goods flashGoods = goods(1);
        Flash flash = new Flash();
        flash.activityId = "5001";
        flash.name = "限时秒杀";
        flash.startTime = time(now - 3_600_000L);
        flash.endTime = time(now + 3 * day);
        flash.stock = 100;
        flash.limitBuyNum = 2;
        flash.price = 29.9;
        flashGoods.flash = flash;
        for (Sku sku : new ArrayList<>(flashGoods.skus)) {
            Sku a = new Sku();
            a.productId = sku.productId + 50;
            a.sourceProductId = String.valueOf(sku.productId);
            a.specValueIds = sku.specValueIds;
            a.specValues = sku.specValues;
            a.price = Math.round(flash.price * sku.price / flashGoods.defaultSku().price * 10) / 10.0;
            a.marketPrice = sku.marketPrice;
            a.stock = flash.stock / 2;
            flashGoods.skus.add(a);
        }
        long commentId = 1;
        for (String row : COMMENTS) {
            String[] f = row.split("\\|", -1);
            Comment c = new Comment();
            c.commentId = commentId++;
            c.goodsId = Long.parseLong(f[0]);
            c.memberId = 2000 + c.commentId;
            c.memberName = f[1];
            c.score = Integer.parseInt(f[2]);
            c.content = f[3];
            c.specValues = f[4];
            c.reply = f[5];
            c.createTime = time(now - Long.parseLong(f[6]) * day);
            for (int i = 1; i <= Integer.parseInt(f[7]); i++) c.images.add(image("comment" + c.commentId + "-" + i));
            comments.add(c);
        }
        for (String row : REGIONS) {
            String[] f = row.split("\\|");
            Region r = new Region();
            r.id = Integer.parseInt(f[0]);
            r.level = Integer.parseInt(f[1]);
            r.code = f[2];
            r.name = f[3];
            regions.add(r);
        }
        for (String row : TOPICS) {
            String[] f = row.split("\\|");
            Topic t = new Topic();
            t.id = Long.parseLong(f[0]);
            t.name = f[1];
            for (String id : f[2].split(",")) t.goods.add(goods(Long.parseLong(id)));
            topics.add(t);
        }
    }

    public Category category(int id) {
        List<Category> todo = new ArrayList<>(categories);
        for (int i = 0; i < todo.size(); i++) {
            if (todo.get(i).id == id) return todo.get(i);
            todo.addAll(todo.get(i).children);
        }
        return null;
    }

    public Store store(long storeId) {
        return stores.stream().filter(s -> s.storeId == storeId).findFirst().orElse(null);
    }

    public Goods goods(long goodsId) {
        return goods.stream().filter(g -> g.goodsId == goodsId).findFirst().orElse(null);
    }

    /** The goods one of whose SKUs has this productId. */
    public Goods goodsOfProduct(long productId) {
        return goods.stream().filter(g -> g.skus.stream().anyMatch(s -> s.productId == productId)).findFirst().orElse(null);
    }

    public Region region(String code) {
        return regions.stream().filter(r -> r.code.equals(code)).findFirst().orElse(null);
    }
}
