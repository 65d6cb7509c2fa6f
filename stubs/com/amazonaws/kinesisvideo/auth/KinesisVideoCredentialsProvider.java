/*
 * Stand-in for the AWS Kinesis Video credentials type (aws-android-sdk-kinesisvideo is not served
 * here). The SDK only hands a provider on to the DVR stream handler, so the type has no members.
 */
package com.amazonaws.kinesisvideo.auth;

public interface KinesisVideoCredentialsProvider {
}
