/*
 * Tracks one image sample through upload and download, with its server sample id, file name, URL
 * and local path. Three Int fields hold states taken from the companion constants.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class UserImage {

	companion object {

		const val USER_IMAGE_STATUS_PENDING = 0
		const val USER_IMAGE_STATUS_UPLOADING = 1
		const val USER_IMAGE_STATUS_UPLOADED = 2
		const val USER_IMAGE_STATUS_FAILED = 3

		const val USER_IMAGE_SAMPLE_STATUS_VALID = 0
		const val USER_IMAGE_SAMPLE_STATUS_INVALID = 1

		const val USER_IMAGE_DOWNLOAD_STATUS_PENDING = 0
		const val USER_IMAGE_DOWNLOAD_STATUS_DOWNLOADING = 1
		const val USER_IMAGE_DOWNLOAD_STATUS_DOWNLOADED = 2
		const val USER_IMAGE_DOWNLOAD_STATUS_FAILED = 3

	}

	/**
	 * All three state fields start at 0, which is PENDING for upload and download and VALID for
	 * the sample check.
	 */
	@UserImageStatus
	var status: Int = 0

	@UserImageSampleStatus
	var sampleStatus: Int = 0

	@UserImageDownloadStatus
	var downloadStatus: Int = 0

	var sampleId: String? = null

	var fileName: String? = null

	var urlPath: String? = null

	var filePath: String? = null

	/**
	 * With SOURCE retention these checks exist only for lint, and any Int is accepted at runtime.
	 * Because upload and download codes share the values 0 to 3, mixing the two sets up goes
	 * unnoticed.
	 */
	@Retention(AnnotationRetention.SOURCE)
	@IntDef(USER_IMAGE_STATUS_PENDING, USER_IMAGE_STATUS_UPLOADING, USER_IMAGE_STATUS_UPLOADED, USER_IMAGE_STATUS_FAILED)
	annotation class UserImageStatus

	@Retention(AnnotationRetention.SOURCE)
	@IntDef(USER_IMAGE_SAMPLE_STATUS_VALID, USER_IMAGE_SAMPLE_STATUS_INVALID)
	annotation class UserImageSampleStatus

	@Retention(AnnotationRetention.SOURCE)
	@IntDef(USER_IMAGE_DOWNLOAD_STATUS_PENDING, USER_IMAGE_DOWNLOAD_STATUS_DOWNLOADING, USER_IMAGE_DOWNLOAD_STATUS_DOWNLOADED, USER_IMAGE_DOWNLOAD_STATUS_FAILED)
	annotation class UserImageDownloadStatus

}
