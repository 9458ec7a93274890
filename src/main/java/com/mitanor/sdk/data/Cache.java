/*
 * Keeps process-wide objects in two hash maps, one keyed by the fixed Key enum and one by
 * free-form strings, behind a lazily created shared instance. Callers read with the generic get
 * overloads and write with store; each overload builds its map again if onDestory has set it to
 * null.
 */
package com.mitanor.sdk.data;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    public enum Key {
        CONFIG,REG_ACTIVE,PAY_CHANNEL,LOC_ID,FIND_PWD_USER,FIND_PWD_USER_NAME,USER_CAN_USE_COUPONS,SELECTED_COUPONS;
    }

    private Map<Key,Object> datas;
    private Map<String,Object> nativeDatas;
    private static Cache instance;

    public static Cache getInstance(){
        if(instance == null){
            instance = new Cache();
            instance.datas = new HashMap<>(1);
            instance.nativeDatas = new HashMap<>();
        }
        return instance;
    }

    /**
     * The result is cast to whatever type the call site assigns it to, so a stored value of
     * another type fails with ClassCastException at the caller rather than here; an absent key
     * gives null.
     */
    public <M> M get(Key key){
        if(datas == null){
            datas =  new HashMap<>(1);
        }
        return (M)datas.get(key);
    }

    public <M> M get(String key){
        if(nativeDatas == null){
            nativeDatas =  new HashMap<>();
        }
        return (M)nativeDatas.get(key);
    }


    /**
     * References taken before this call still point at the old object; its maps are now null and
     * are rebuilt empty by the next get or store, while getInstance builds a fresh instance.
     */
    public void onDestory(){
        Cache.instance.datas = null;
        Cache.instance.nativeDatas = null;
        Cache.instance = null;
    }

    public <M> void store(Key key,M data){
        if(datas == null){
            datas =  new HashMap<>();
        }
        datas.put(key, data);
    }

    public <M> void store(String key,M data){
        if(nativeDatas == null){
            nativeDatas =  new HashMap<>(1);
        }
        nativeDatas.put(key, data);
    }

}
