package com.talsatra.translationrepository.event

/**
 * Posted on the event bus once freshly loaded translations are available.
 */
class TranslationUpdatedEvent
