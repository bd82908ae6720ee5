/*
 * Three nullable strings start as null, with no ok flag or error list.
 */
package com.norranix.naipesnegros.model.response

class UploadFileResponse {
    var publicId: String? = null
    var previewPublicId: String? = null
    var videoUrl: String? = null
}
