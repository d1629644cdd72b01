// Stand-in for Minecraft's Component: text that is literal or translated (with arguments), styled,
// with appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style m_7383_();

    List<Component> m_7360_();

    /** A mutable copy: same contents, style and siblings. */
    MutableComponent m_6881_();

    /** This component's own text, without siblings. */
    String contents();

    /** The whole text, siblings included. */
    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        for (Component sibling : m_7360_()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    static MutableComponent m_237119_() {
        return new MutableComponent(null, "");
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(null, text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, null);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }
}
