/*
 * Contract every backdrop layer meets: release, draw, and progress-driven update.
 */
package backdrop;

public interface Layer {
    void clear();

    void draw();

    void update(float deltaTime, float scrollProgress);
}
