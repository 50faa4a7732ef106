/*
 * Named worker thread that gets a response from f.a using its outer a's d and b(), and builds a
 * new e from d when that call returns null. When V() holds, it passes the response back to a
 * through access$3500; otherwise it logs an error that includes a().
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final a a_3;

    b(a outer, String name) {
        super(name);
        this.a_3 = outer;
    }

    @Override
    public void run() {
        try {
            e response = f.a(this.a_3.d, this.a_3.b());
            if (response == null) {
                response = new e(this.a_3.d);
            }
            if (response.V()) {
                a.access$3500(this.a_3, response);
            } else {
                com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + this.a_3.a());
            }
        } catch (Exception e) {
            // Exceptions are logged with their stack instead of propagating out of run.
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", e.toString(), e);
        }
    }
}
