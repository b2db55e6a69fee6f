/*
 * Checks that DecoratorRenderer turns a list of DecorateItem objects into views added to one
 * container. Each item has a type and a JSON extra parsed with Gson, and each becomes one child of
 * the container, in list order.
 */
package com.calsafen.app.ui.home.decorator;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.model.decorate.DecorateItem;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Decoration items rendered from the server's JSON, each type with its own data. */
@RunWith(RobolectricTestRunner.class)
public class DecoratorRendererTest {

    /**
     * Builds an item whose id equals its type; extra must be valid JSON, or parseString throws
     * before rendering.
     */
    private static DecorateItem item(String type, String extra) {
        DecorateItem item = new DecorateItem();
        item.setType(type);
        item.setId(type);
        item.setExtra(JsonParser.parseString(extra));
        return item;
    }

    @Test
    public void cubeTabAndNoticeShowTheirData() {
        List<DecorateItem> items = new ArrayList<>();
        items.add(item("cube", "{\"type\":\"custom\",\"space\":8,\"configs\":[{\"content\":[{\"url\":\"/a.png\"},{\"url\":\"/b.png\"}]}]}"));
        items.add(item("tab", "{\"tabs\":[{\"title\":\"水果\"},{\"title\":\"蔬菜\"},{\"title\":\"粮油\"}]}"));
        items.add(item("notice", "{\"content\":\"今日满99包邮\",\"showIcon\":false}"));
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        new DecoratorRenderer(RuntimeEnvironment.getApplication()).renderDecorators(container, items);

        // The two cube images give two children and space 8 becomes the cube's top padding; tab
        // gets one child per title; notice shows its content text.
        assertEquals(3, container.getChildCount());
        assertEquals(2, ((ViewGroup) container.getChildAt(0).findViewById(R.id.cube_container)).getChildCount());
        assertEquals(8, container.getChildAt(0).getPaddingTop());
        assertEquals(3, ((ViewGroup) container.getChildAt(1).findViewById(R.id.ll_tab_container)).getChildCount());
        assertEquals("今日满99包邮", ((TextView) container.getChildAt(2).findViewById(R.id.tv_notice_content)).getText().toString());
    }
}
