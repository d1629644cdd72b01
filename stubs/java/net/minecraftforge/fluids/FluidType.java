// Stand-in for Forge's FluidType: a fluid's physical properties and its client extensions.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final String descriptionId;
    private final int density;
    private final int viscosity;
    private final int temperature;
    private final int lightLevel;
    private IClientFluidTypeExtensions renderProperties;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.temperature = properties.temperature;
        this.lightLevel = properties.lightLevel;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getDensity() {
        return density;
    }

    public int getViscosity() {
        return viscosity;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    /** The client extensions the type hands on through initializeClient, asked once. */
    public IClientFluidTypeExtensions getRenderPropertiesInternal() {
        // Forge runs initializeClient once from the constructor, and only on the client; this stub
        // runs it on the first call instead, on either side.
        if (renderProperties == null) {
            renderProperties = new IClientFluidTypeExtensions() {
            };
            // A null handed to this consumer leaves the field null here and retries later, where
            // Forge throws.
            initializeClient(extensions -> renderProperties = extensions);
        }
        return renderProperties;
    }

    public static final class Properties {
        private String descriptionId;
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private int lightLevel;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            descriptionId = id;
            return this;
        }

        public Properties density(int value) {
            density = value;
            return this;
        }

        public Properties viscosity(int value) {
            viscosity = value;
            return this;
        }

        public Properties temperature(int value) {
            temperature = value;
            return this;
        }

        public Properties lightLevel(int value) {
            lightLevel = value;
            return this;
        }
    }
}
