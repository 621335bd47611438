package com.elmetia.topic.entity;

import com.elmetia.model.Reply;

/**
 * The reply that the server made from a published reply draft.
 */
public class ReplyEntity extends Reply {
}
