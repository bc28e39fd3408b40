/*
 * Base for views that hold a model map and a content type. Callers add entries under explicit
 * keys, or under a key taken from the value's class name, and subclasses copy the model into
 * request attributes before they dispatch. The content type starts as DEFAULT_CONTENT_TYPE, and
 * subclass constructors replace it through setContentType, which rejects any value
 * Assert.isValidString refuses.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE = toString(toXorChars(""));
    /**
     * Holds the map handed to setModel itself, and getModel returns that same map, so changes on
     * either side are seen by both.
     */
    private Map model;
    private String contentType;
    public static boolean branchFlag;

    protected AbstractView() {
        // Supplies a fresh empty HashMap for views built without a model.
        this(new HashMap());
    }

    protected AbstractView(Map model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
    }

    /**
     * Returns this so calls can be chained; null values are kept and later cause removeAttribute
     * instead of setAttribute.
     */
    public View addObject(String key, Object value) {
        model.put(key, value);
        return this;
    }

    public View addObject(Object o) {
        Assert.notNull(o);
        // An empty Collection is skipped; any other value is stored under its class-derived key,
        // so an ArrayList goes under "arrayList".
        if (!(o instanceof Collection) || !((Collection) o).isEmpty()) {
            addObject(getValueKey(o), o);
        }
        return this;
    }

    public View addModel(Map map) {
        // Entries with keys already present are overwritten by the map's values.
        model.putAll(map);
        return this;
    }

    public Map getModel() {
        return model;
    }

    public void setModel(Map map) {
        Assert.notNull(map);
        this.model = map;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        boolean branchFlag = AbstractView.branchFlag;
        Iterator iterator = model.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // A null value removes any earlier attribute of the same name, so a stale value from
            // earlier in the request does not reach the page.
            if (value != null) {
                request.setAttribute(key, value);
                if (branchFlag) {
                    request.removeAttribute(key);
                }
            } else {
                request.removeAttribute(key);
            }
            if (branchFlag) {
                break;
            }
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object o) {
        Class clazz = o.getClass();
        if (clazz.isArray()) {
            return getValueKey(clazz.getComponentType());
        } else {
            StringBuffer sb = new StringBuffer(getSimpleName(clazz));
            // Lowercases only the first char of the simple name, so ResponseResult becomes
            // "responseResult".
            sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
            return sb.toString();
        }
    }

    private String getSimpleName(Class clazz) {
        String className = clazz.getName();
        // Keeps the text after the last dot and turns '$' into '.', so a.b.Outer$Inner gives
        // "Outer.Inner".
        return className.substring(className.lastIndexOf('.') + 1).replace('$', '.');
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // XORs the array in place with one of five keys chosen by index modulo 5, so index 6 uses
        // case 1, and returns an interned String.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 92;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // A one-char input is flipped with 92 before toString applies its own key; other lengths
        // come back as they are.
        if (chars.length == 1) {
            chars[0] ^= 92;
        }
        return chars;
    }

}
