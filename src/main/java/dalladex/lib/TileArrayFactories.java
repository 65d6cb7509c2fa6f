package dalladex.lib;

/**
 * Array factories that let TileStorage.mergePoints build result arrays of the concrete point type.
 */
final class TileArrayFactories {
    static final TileStorage.ArrayFactory<Cluster> CLUSTER_ARRAY_FACTORY = TileStorage::newClusterArray;
    static final TileStorage.ArrayFactory<LoceeOverride> LOCEE_OVERRIDE_ARRAY_FACTORY = TileStorage::newLoceeOverrideArray;
}
