/*
 * Wraps the LMController that APNProcessor sends APN changes through.
 */
package lm.app.rideviewcompanion.main

import lm.app.rideviewcompanion.dalladex.LMController

class DataToMainDevice(val lmController: LMController)
