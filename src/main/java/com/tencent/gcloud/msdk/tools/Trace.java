package com.tencent.gcloud.msdk.tools;

/**
 * Where a call came from: made inside a method, it names the method that called that one (class,
 * method and line).
 */
public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int lineNum;

    public Trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] is this constructor, [1] the method that made the trace, [2] its caller.
        if (stack.length > 2) {
            clazzName = stack[2].getClassName();
            methodName = stack[2].getMethodName();
            lineNum = stack[2].getLineNumber();
        }
    }
}
