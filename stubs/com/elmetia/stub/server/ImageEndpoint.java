package com.elmetia.stub.server;

/**
 * images/NAME: the image stored under NAME.
 */
class ImageEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        byte[] image = data.images.get(request.path.substring("/images/".length()));
        if (image == null) {
            throw new Failure(404, "no such image: " + request.path);
        }
        return image;
    }
}
