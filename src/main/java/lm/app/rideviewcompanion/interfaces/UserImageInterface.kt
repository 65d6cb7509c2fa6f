/*
 * Contract for managing user images: capture, select, caption and tag, delete, and uploads that
 * can be paused, resumed, retried or cancelled. Images are identified by String ids, except that
 * updateUserImage takes an Int and getUserImageAt works by position and may return null. The list
 * getters return java.util.ArrayList, so the lists they hand back are mutable.
 */
package lm.app.rideviewcompanion.interfaces

import java.util.ArrayList

import lm.app.rideviewcompanion.pojo.UserImage

interface UserImageInterface {
    fun resetUserImages()
    fun clearSelection()
    fun getSelectedUserImageId(): String?
    fun renameUserImage(id: String, newCaption: String)
    fun deleteAllUserImages()
    fun deleteUserImage(id: String)
    fun refreshUserImages()
    fun cancelUploads()
    fun retryUploads()
    fun pauseUploads()
    fun resumeUploads()
    fun clearUserImages()
    fun selectUserImage(id: String)
    fun getCapturedImages(): ArrayList<UserImage>
    fun finishCapture()
    fun getUserImageAt(position: Int): UserImage?
    fun removeUserImage(id: String)
    fun getPendingUserImages(): ArrayList<UserImage>
    fun closeUserImageView()
    fun addUserImage(userTag: String, userImagePath: String)
    fun updateUserImage(id: Int, userTag: String, userImagePath: String)
    fun onUploadLimitReached()
    fun setUserImageTag(id: String, userTag: String)
    fun getUserImages(): ArrayList<UserImage>
    fun setUserImageCaption(id: String, userImageCaption: String)
    fun syncUserImages()
    fun uploadUserImages()
}
