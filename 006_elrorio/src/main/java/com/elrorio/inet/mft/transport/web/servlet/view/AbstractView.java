/*
 * Base View that keeps a model map and a content type, defaulting to a new HashMap and
 * DEFAULT_CONTENT_TYPE. Callers fill the model through addObject and addModel, and subclasses then
 * copy it onto the servlet request with setModelAsRequestAttributes before dispatching. The
 * single-argument addObject derives the key from the value's class name and skips empty
 * collections. Every mutator returns this, so calls can be chained.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {
    private Map model;
    private String contentType;
    public static int debugLevel;
    protected static final String DEFAULT_CONTENT_TYPE = decryptString(toXorChars(""));

    protected AbstractView() {
        this(new HashMap());
    }

    protected AbstractView(Map model) {
        // The given map is stored as is, not copied, so later changes by the caller show up in
        // this view.
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
    }

    @Override
    public View addObject(String key, Object value) {
        // A repeated key replaces the earlier value. A null value is stored here and causes
        // removal when the model is copied to the request.
        this.model.put(key, value);
        return this;
    }

    @Override
    public View addObject(Object value) {
        Assert.notNull(value);
        // A non-collection value is always added, but a collection only when it has elements. An
        // empty ArrayList is dropped, while a filled one is stored under "arrayList".
        if (!(value instanceof Collection) || !((Collection) value).isEmpty()) {
            addObject(getValueKey(value), value);
        }
        return this;
    }

    @Override
    public View addModel(Map model) {
        // Entries from the given map overwrite existing entries that share a key.
        this.model.putAll(model);
        return this;
    }

    public Map getModel() {
        return this.model;
    }

    public void setModel(Map map) {
        Assert.notNull(map);
        this.model = map;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int i = debugLevel;
        for (Map.Entry e : (Set<Map.Entry>) this.model.entrySet()) {
            String name = (String) e.getKey();
            Object value = e.getValue();
            if (value != null) {
                request.setAttribute(name, value);
                if (i != 0) {
                    request.removeAttribute(name);
                }
            } else {
                // Removing null-valued names keeps an attribute set earlier on the same request
                // from reaching the rendered page.
                request.removeAttribute(name);
            }
            if (i != 0) {
                return;
            }
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object value) {
        Class valueClass = value.getClass();
        if (valueClass.isArray()) {
            return getValueKey(valueClass.getComponentType());
        }
        // The simple name with its first letter lowercased becomes the key; for example,
        // com.x.Outer$Inner gives "Outer.Inner" and then "outer.Inner".
        StringBuffer buffer = new StringBuffer(getSimpleName(valueClass));
        buffer.setCharAt(0, Character.toLowerCase(buffer.charAt(0)));
        return buffer.toString();
    }

    private String getSimpleName(Class clazz) {
        String name = clazz.getName();
        // 46 is the character code of '.'. For a class with no package, lastIndexOf returns -1 and
        // the whole name is kept.
        return name.substring(name.lastIndexOf(46) + 1).replace('$', '.');
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed once more before the rolling key is applied.
            chars[0] ^= 117;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= new int[]{40, 107, 43, 57, 117}[i % 5];
        }
        return new String(chars).intern();
    }
}
