/*
 * Stand-in for sun.misc.Service, which Java 9 removed. jME 2.0's DisplaySystem asks it for
 * SystemProvider services; no jME jar ships a services file, so the answer is always empty and jME
 * then registers its own providers. Compiled into jdk.unsupported with --patch-module (pom.xml).
 */
package sun.misc;

import java.util.Collections;
import java.util.Iterator;

public final class Service {

    private Service() {
    }

    public static <S> Iterator<S> providers(Class<S> service) {
        return Collections.emptyIterator();
    }
}
