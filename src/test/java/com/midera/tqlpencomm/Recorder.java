/*
 * Uses a dynamic proxy so one Recorder can stand in for any listener interface. Every call is
 * appended to calls as {name, args...}, all() and names() read that log, and await() polls it
 * until the wanted call shows up or the time runs out.
 */
package com.midera.tqlpencomm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements any listener interface by recording each call, name and arguments, and lets a test
 * wait for a call to arrive.
 */
public class Recorder implements InvocationHandler {

    /**
     * A CopyOnWriteArrayList lets the test thread iterate in all() and names() while listener
     * calls add entries from other threads.
     */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    /**
     * Every method of the returned proxy, including those Object inherits, is routed to invoke.
     */
    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // equals compares identity, hashCode uses the identity hash, and toString returns
        // "Recorder"; none of them is recorded, so the log holds only listener calls.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                    ? System.identityHashCode(proxy) : "Recorder";
        }
        // A method with no arguments gets null args, giving a one-element entry holding just the
        // name.
        Object[] call = new Object[(args == null ? 0 : args.length) + 1];
        call[0] = method.getName();
        if (args != null) {
            System.arraycopy(args, 0, call, 1, args.length);
        }
        calls.add(call);
        // null suits void listener methods; a listener method with a primitive return type would
        // make the proxy throw when it unboxes.
        return null;
    }

    public List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /**
     * The arguments of the count-th call of that name, once it has come; fails after the timeout.
     */
    public Object[] await(String name, int count, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // count is 1-based: await(name, 2, ...) waits until two calls of that name exist and
        // returns the second.
        while (all(name).size() < count) {
            if (System.currentTimeMillis() > end) {
                // The message lists every recorded name, showing what arrived instead.
                throw new AssertionError("no " + name + " (#" + count + ") in " + names());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return all(name).get(count - 1);
    }

    public Object[] await(String name) {
        // Defaults to the first call of that name and a 15 s timeout.
        return await(name, 1, 15000);
    }
}
