// Stand-in for lancet's Scope (the lancet build-time hook tool); nothing reads it at run time.
package me.ele.lancet.base;

public enum Scope {
    DIRECT
}
