/*
 * Base facade for analytics calls, in which every method does nothing or returns an empty value.
 * getInstance hands out one shared object, created lazily by SingletonHolder. The holder loads
 * TDSDKImpl by name, so the game can call this API whether or not that subclass is present. If
 * loading fails, the plain no-op base is used.
 */
package com.m2.m2frame;

import android.app.Application;

import org.json.JSONObject;

public class TDSDKUtil {

        public static TDSDKUtil getInstance() {
            return TDSDKUtil.SingletonHolder.INSTANCE;
        }

        static final String TAG = "TDSDKUtil";
        /**
         * Package-private, so only code in this package, such as TDSDKImpl, can subclass or create
         * it.
         */
        TDSDKUtil() {
        }

        public void onCreate(Application app){
            return;
        }

        public void login(String json){}

        /**
         * 账户登出
         */
        public void logout(){}

        /**
         * 注册公共属性
         * @param params 传进来的数据
         */
        public void setSuperProperties(String params){}

        /**
         * 设置动态公共属性 每次触发 track，timeevent 等事件时，都会先触发这个方法，
         * 将动态属性添加至事件属性里
         */
        public void setDynamicSuperPropertiesTracker(){}

        /**
         * 上报事件
         * @param json 包含事件名和事件数据的json
         */
        public void trackEvent(String json){}

        public void timeEvent(String json){}

        //设置用户属性，如果用户属性已存在，就会进行更新，如果不存在，就会新建
        public void userSet(String json){}

        //设置用户属性，已存在的属性不会更新，属性值不存在的属性会被设置
        public void userSetOnce(String json){}

        //对当前存在的属性增加一个数值。如果这个属性不存在，将会创建属性并对属性进行赋值
        public void userAdd(String json){}

        //app 首次激活
        public void trackFirstDeviceAdd(){}

        //获取预制属性（String）
        public String getPresetPropertiesString(){
            // Value returned when no analytics implementation is loaded; the subclass returns the
            // JSON text instead.
            return "";
        }

        //获取预制属性
        public JSONObject getPresetProperties() {
            // Callers have to handle a null result when only the base class is in use.
            return null;
        }
        //校准时间
        public void calibrateTime(Long longval){}

        /**
         * 热更新开始
         */
        public void onStartHotfix(){}

        /**
         * 热更新结束
         */
        public void onEndHotfix(){}

        private static class SingletonHolder {
            /**
             * Set when SingletonHolder is first used, on the first getInstance call; the JVM runs
             * this once, so concurrent callers get the same object. The call here resolves to the
             * holder's own private getInstance, not the outer one.
             */
            private static final TDSDKUtil INSTANCE = getInstance();

            private static TDSDKUtil getInstance() {
                try {
                    Class<?> implClass = Class.forName("com.m2.m2frame.TDSDKImpl");
                    // newInstance needs TDSDKImpl's accessible no-argument constructor. Each of
                    // the three caught failures falls back to the no-op base class.
                    return (TDSDKUtil) implClass.newInstance();
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                    return new TDSDKUtil();
                }
            }
        }
    }
