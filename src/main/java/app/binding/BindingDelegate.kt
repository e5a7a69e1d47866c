package app.binding

/** The views' visibility binder: works out a component's conditional visibility and applies it. */
typealias BindingDelegate = VisibilityDelegate
