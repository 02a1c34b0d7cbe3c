// Stand-in for FlycoTabLayout's tab listener (com.flyco.tablayout.listener.OnTabSelectListener), under the
// obfuscated name the app imports: a(int) = a tab was selected, b(int) = the current tab was tapped again.
package com.flyco.tablayout.a;

public interface b {
    void a(int position);

    void b(int position);
}
