package com.calsafen.app.ui.mine;

/**
 * 分销规则页：分销规则属于平台规则，沿用平台规则页的展示。
 */
public class DistributeRuleActivity extends PlatformRuleActivity {
}
