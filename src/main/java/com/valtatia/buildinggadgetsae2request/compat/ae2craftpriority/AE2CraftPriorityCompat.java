/*
 * Optionally wraps an action in a priority scope from the AE2 Crafting Priority mod, reaching it
 * only by reflection so this code runs without that mod present. A scope opens only after init has
 * run and the mod is loaded, and the API method is looked up once and cached. When the mod, the
 * method or the scope is unavailable, or a reflective call fails, the action still runs without a
 * scope and a single warning is logged.
 */
package com.valtatia.buildinggadgetsae2request.compat.ae2craftpriority;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * AE2 Crafting PriorityModとの任意連携。
 * Craftリクエスト送信を優先システムのスコープで包む。
 */
public final class AE2CraftPriorityCompat {
    public static final String MOD_ID = "ae2craftpriority";
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean warned = false;
    private static boolean loaded = false;

    /**
     * Double-checked caching: reflectionResolved is set before the lookup, so a failed lookup
     * leaves withPriorityMethod null and is never retried.
     */
    private static volatile boolean reflectionResolved = false;
    private static volatile java.lang.reflect.Method withPriorityMethod;

    private AE2CraftPriorityCompat() {
    }

    /**
     * 連携を有効化する。実際の可否は利用時にModListを参照して判定する。
     */
    public static void init() {
        loaded = true;
        LOGGER.info("AE2 Crafting Priorityとの任意連携を有効化しました。");
    }

    /**
     * AE2 Crafting Priorityが読み込まれ、優先システムが利用可能かを返す。
     */
    public static boolean isAvailable() {
        return loaded && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * 指定優先度のスコープ内でsubmitActionを実行する。
     * AE2 Crafting Priorityが未導入、またはAPI呼び出しに失敗した場合は
     * スコープなしでsubmitActionを実行する。
     */
    public static <T> T submitWithPriority(int priority, Supplier<T> submitAction) {
        // The scope opens before the action and closes in finally, so it is released even if the
        // action throws; the action's result or exception passes through unchanged.
        AutoCloseable scope = openScope(priority);
        try {
            return submitAction.get();
        } finally {
            closeScope(scope);
        }
    }

    private static AutoCloseable openScope(int priority) {
        if (!isAvailable()) {
            return null;
        }

        java.lang.reflect.Method method = resolveWithPriorityMethod();
        if (method == null) {
            return null;
        }

        try {
            // withPriority is static, hence the null receiver; the int is boxed for invoke.
            Object result = method.invoke(null, priority);
            // A null or non-AutoCloseable return is treated as having no scope.
            if (!(result instanceof AutoCloseable)) {
                return null;
            }
            return (AutoCloseable) result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            return null;
        }
    }

    private static void closeScope(AutoCloseable scope) {
        if (scope == null) {
            return;
        }
        try {
            scope.close();
        } catch (Exception e) {
            warnOnce(e);
        }
    }

    /**
     * CraftPriorityApi.withPriority(int)をリフレクションで一度だけ解決する。
     * APIクラスやメソッドが見つからない場合は一度だけ警告してnullを返す（連携なしで継続）。
     */
    private static java.lang.reflect.Method resolveWithPriorityMethod() {
        if (reflectionResolved) {
            return withPriorityMethod;
        }
        synchronized (AE2CraftPriorityCompat.class) {
            if (reflectionResolved) {
                return withPriorityMethod;
            }
            reflectionResolved = true;
            try {
                Class<?> apiClass = Class.forName("com.valtatia.ae2craftpriority.api.CraftPriorityApi");
                withPriorityMethod = apiClass.getMethod("withPriority", int.class);
            } catch (ReflectiveOperationException e) {
                warnOnce(e);
            }
            return withPriorityMethod;
        }
    }

    /**
     * One flag serves every failure path, so only the first failure of any kind is logged.
     */
    private static void warnOnce(Exception e) {
        if (!warned) {
            warned = true;
            LOGGER.warn("AE2 Crafting Priorityとの優先度連携APIが見つかりませんでした。連携なしで動作を継続します。({})", e.toString());
        }
    }
}
