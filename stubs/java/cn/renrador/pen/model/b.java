package cn.renrador.pen.model;

/**
 * Stand-in for the smart-pen vendor SDK's pooled object (obfuscated name as the SDK ships it).
 */
public interface b {
    void recycle();
}
