// Stand-in for Spotlight's SimpleTarget: keeps a tutorial spot's point, shape, title and description.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;

import com.takusemba.spotlight.shape.Shape;

public class SimpleTarget implements Target {
    private final PointF point;
    private final Shape shape;
    private final CharSequence title;
    private final CharSequence description;

    private SimpleTarget(Builder builder) {
        this.point = builder.point;
        this.shape = builder.shape;
        this.title = builder.title;
        this.description = builder.description;
    }

    @Override
    public PointF getPoint() { return point; }

    @Override
    public Shape getShape() { return shape; }

    public CharSequence getTitle() { return title; }

    public CharSequence getDescription() { return description; }

    public static class Builder {
        private PointF point = new PointF();
        private Shape shape;
        private CharSequence title;
        private CharSequence description;

        /**
         * The activity is ignored, and the title and description are only kept, so no description
         * view is ever built.
         */
        public Builder(Activity context) { }

        public Builder setPoint(float x, float y) {
            this.point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(this);
        }
    }
}
