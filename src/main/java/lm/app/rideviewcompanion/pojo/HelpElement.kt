/*
 * Holds one help entry's question and description, assigned in the constructor and mutable within
 * the module.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep

class HelpElement(question: String, description: String) {
    @Keep
    internal var question: String
    @Keep
    internal var description: String

    init {
        this.question = question
        this.description = description
    }

}
