#!/bin/sh
echo "setup tools 10 installed"
