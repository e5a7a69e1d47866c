package container

/** The page's scrolling stack of containers, which shows only the children near its viewport. */
typealias PageContainer = app.layout.VerticalStackLayout
