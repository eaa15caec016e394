/*
 * Exercises UnityHandler, which passes an object, a method and a payload on to a settable sink.
 * With no sink set, calls must return quietly. A null JSON payload becomes an empty string, and a
 * map payload is written as JSON.
 */
package com.kw.unisdk.servicebasic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The handler that carries every answer to Unity. */
public class UnityHandlerTest {

    @Test
    public void withNoHandlerSetMessagesAreDropped() {
        UnityHandler handler = new UnityHandler();
        assertFalse(handler.isAvailable());
        // Neither call may throw while no handler is set.
        handler.handle("obj", "method", "param");
        handler.handleToBasic("OnEvent");
    }

    @Test
    public void nullPayloadsBecomeEmptyAndMapsBecomeJson() {
        List<String> sent = new ArrayList<>();
        UnityHandler handler = new UnityHandler();
        // The sink joins its three arguments with spaces, so each expected string shows every
        // argument.
        handler.setHandler((object, method, param) -> sent.add(object + " " + method + " " + param));
        handler.handle("obj", "a", (org.json.JSONObject) null);
        // handleToBasic supplies UniSdkBasic as the object name.
        handler.handleToBasic("b", Collections.singletonMap("k", 1));
        assertEquals("obj a ", sent.get(0));
        assertEquals("UniSdkBasic b {\"k\":1}", sent.get(1));
    }
}
