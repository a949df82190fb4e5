/*
 * Stand-in for the draggable panel library (package com.github.pedrovgs, the obfuscated fork the
 * app was built against, which no registry serves). Only the members the app calls.
 */
package com.github.pedrovgs;

/**
 * Told when the panel settles in a state: a() maximized, b() minimized, c() closed to the left,
 * d() closed to the right.
 */
public interface DraggableListener {
    void a();

    void b();

    void c();

    void d();
}
