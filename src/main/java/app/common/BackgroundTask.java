package app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import appcompat.AppLocaleManager;
import appcompat.DelegateImpl;
import appcompat.LanguageTagParser;
import appcompat.LocaleManagerBridge;
import collection.WeakRefIterator;
import compat.EmojiCompatHelper;
import data.holder.LocaleStore;
import defaults.ProviderDefaults;
import locale.AppLocales;
import locale.LocaleListHolder;
import startup.ProviderCallbackHolder;
import startup.ProviderInitializer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按 mode 执行的后台任务（提示、应用语言同步、初始化等）
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Context context;

    public BackgroundTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    /**
     * 执行后台任务
     */
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.context, "添加购物车失败", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                if (Build.VERSION.SDK_INT >= 33) {
                    Context appContext = this.context;
                    ComponentName componentInfo = new ComponentName(appContext, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = appContext.getPackageManager();
                    if (packageManager.getComponentEnabledSetting(componentInfo) != 1) {
                        AppLocales appLocaleList = null;
                        if (EmojiCompatHelper.isAtLeastT()) {
                            Iterator it = AppLocaleManager.activeDelegates.iterator();
                            while (true) {
                                WeakRefIterator weakRefIterator = (WeakRefIterator) it;
                                Object localeManagerObj;
                                if (weakRefIterator.hasNext()) {
                                    AppLocaleManager manager = (AppLocaleManager) ((WeakReference) weakRefIterator.next()).get();
                                    if (manager == null) {
                                        continue;
                                    } else {
                                        DelegateImpl delegateImpl = (DelegateImpl) manager;
                                        Context context = delegateImpl.context;
                                        if (context == null) {
                                            continue;
                                        } else {
                                            localeManagerObj = context.getSystemService("locale");
                                        }
                                    }
                                } else {
                                    localeManagerObj = null;
                                }
                                if (localeManagerObj != null) {
                                    LocaleList localeList = LocaleManagerBridge.getApplicationLocales(localeManagerObj);
                                    appLocaleList = new AppLocales(new LocaleListHolder(localeList));
                                    break;
                                }
                                // 仅查询第一个可用的上下文
                                break;
                            }
                            if (appLocaleList == null) {
                                appLocaleList = AppLocales.EMPTY;
                            }
                        } else {
                            appLocaleList = AppLocaleManager.storedAppLocales;
                            if (appLocaleList == null) {
                                appLocaleList = AppLocales.EMPTY;
                            }
                        }
                        if (appLocaleList.holder.localeList.isEmpty()) {
                            String langConfig = LocaleStore.readStoredLocales(appContext);
                            Object localeManagerObj = appContext.getSystemService("locale");
                            if (localeManagerObj != null) {
                                LocaleList parseResult = LanguageTagParser.forLanguageTags(langConfig);
                                LocaleManagerBridge.setApplicationLocales(localeManagerObj, parseResult);
                            }
                        }
                        packageManager.setComponentEnabledSetting(componentInfo, 1, 1);
                    }
                }
                AppLocaleManager.localesSynced = true;
                return;
            case 2:
                final ThreadPoolExecutor finalExecutor3 = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                BackgroundTask initializer = new BackgroundTask(this.context, 3);
                finalExecutor3.execute(initializer);
                return;
            default:
                ProviderCallbackHolder callbackHolder = new ProviderCallbackHolder();
                ProviderDefaults providerDefaults = ProviderInitializer.DEFAULTS;
                ProviderInitializer.install(this.context, callbackHolder, providerDefaults, false);
                return;
        }
    }
}
