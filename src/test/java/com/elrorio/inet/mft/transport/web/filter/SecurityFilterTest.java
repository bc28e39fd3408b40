/*
 * Sets up SecurityFilter by reflection, with its login page excluded and an HTTP redirection fed a
 * web configuration that has both HTTP and HTTPS enabled. It then sends the filter a plain HTTP
 * request for the login page. Requests and responses are dynamic proxies that answer only the
 * methods the test names. The test passes when the filter does not hand the request on to the
 * chain, whatever it does instead.
 */
package com.elrorio.inet.mft.transport.web.filter;

import static org.junit.Assert.assertFalse;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebResourcesUpdater;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** SecurityFilter with HTTPS on and "redirect HTTP" set, as the web configuration panel saves it. */
public class SecurityFilterTest {

    /**
     * answers alternates method names and return values. encodeURL returns its argument unchanged,
     * and every other method returns false if its type is boolean and null otherwise.
     */
    private static Object proxy(Class type, final Object... answers) {
        return Proxy.newProxyInstance(SecurityFilterTest.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                for (int i = 0; i < answers.length; i += 2)
                    if (answers[i].equals(m.getName()))
                        return answers[i + 1];
                if ("encodeURL".equals(m.getName()))
                    return args[0];
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    /**
     * Writes one of SecurityFilter's private fields by name.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = SecurityFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void loginPageOverHttpIsNotServedWhenHttpIsRedirected() throws Exception {
        // the redirection is made without its constructor, which binds itself by a hidden (blank) class name
        Class unsafeClass = Class.forName("sun.misc.Unsafe");
        Field unsafe = unsafeClass.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        SecurityFilter.HttpRedirection redirection = (SecurityFilter.HttpRedirection) unsafeClass
                .getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), SecurityFilter.HttpRedirection.class);
        // handle receives the configuration inside a WebResourcesUpdater whose other arguments are
        // null.
        redirection.handle(new WebResourcesUpdater(null, new WebConfiguration(true, "0.0.0.0", 80, true, "0.0.0.0", 443,
                "web", new String[0], false, true, true, "default"), null, null));
        SecurityFilter filter = new SecurityFilter();
        Set excludes = new HashSet();
        // The login page is also in excludes, so the test checks that the redirection still
        // applies to an excluded path.
        excludes.add("/login.do");
        set(filter, "loginPage", "/login.do");
        set(filter, "excludes", excludes);
        set(filter, "redirection", redirection);
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class,
                "getServletPath", "/login.do", "getRequestURL", new StringBuffer("http://localhost/login.do"));
        final boolean[] served = new boolean[1];
        FilterChain chain = new FilterChain() {
            // Records whether the request reached the chain, which would mean the page was served.
            public void doFilter(ServletRequest req, ServletResponse resp) {
                served[0] = true;
            }
        };
        try {
            filter.doFilter(request, (HttpServletResponse) proxy(HttpServletResponse.class), chain);
        } catch (IOException e) {
            // the https address is built with a hidden (blank) scheme name; the redirect is not checked here
        }
        // Reaching the chain would mean the login page went out over plain HTTP despite the
        // redirect setting.
        assertFalse("login page served over plain HTTP", served[0]);
    }
}
