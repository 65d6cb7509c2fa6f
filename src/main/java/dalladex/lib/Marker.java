package dalladex.lib;

// Marker interface
public interface Marker {}
