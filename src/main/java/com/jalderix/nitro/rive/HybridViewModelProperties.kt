package com.jalderix.nitro.rive

import app.rive.ViewModelInstance

// The other property kinds at a path of a Rive view-model instance; their reads run in
// unnamed.MultiCaseSuspendLambda.

class HybridViewModelBooleanProperty(val instance: ViewModelInstance, val path: String)

class HybridViewModelColorProperty(val instance: ViewModelInstance, val path: String)

class HybridViewModelEnumProperty(val instance: ViewModelInstance, val path: String)

class HybridViewModelListProperty(val instance: ViewModelInstance, val path: String)

class HybridViewModelStringProperty(val instance: ViewModelInstance, val path: String)
