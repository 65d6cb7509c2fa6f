package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.main.MainViewModel

/**
 * Interface for providing access to the MainViewModel.
 */
interface MainViewModelProvider {
    /**
     * The return type is non-null, so a MainViewModel must exist whenever this is called.
     */
    fun getMainViewModel(): MainViewModel
}
