// Stand-in for the Qt Jambi library initializer of the DynGenPar bindings (the native DynGenPar
// library cannot be had): there is no native library to load.
package concise.DynGenPar;

class QtJambi_LibraryInitializer {
    static void init() {
    }
}
