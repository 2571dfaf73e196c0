/*
 * Pairs an image key with a message for one tutorial step.
 */
package com.dornera.mainSDK.models.tutorials

class TutorialItem(var imageKey: String, var message: String) {}
